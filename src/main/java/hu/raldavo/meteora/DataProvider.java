package hu.raldavo.meteora;

/**
 * Common base of the providers that hold one decoded data image (LocalTileProvider,
 * ARDataProvider). The subclass allocates data (width * height * 4 bytes, RGBA, row-major) and
 * Downloader.readOverlay decodes the downloaded PNG into it. data stays null when the
 * allocation failed.
 */
public class DataProvider {
	public byte[] data = null;
}
