/*
 * Encrypts byte arrays with XXTEA in 8-byte blocks. Each chunk of up to 7 bytes is padded to 8,
 * with a header byte that holds the chunk length and random filler. The padded block is turned
 * into two little-endian ints, enciphered and appended to the result. decrypt reverses each block
 * and uses the header to keep only the data bytes. Because of the random padding, encrypting the
 * same input twice gives different output.
 */
package hu.raldavo.meteora;

import java.util.Random;

public class XXTEA
{

  /**
   * Each block carries at most 7 data bytes, since byte 0 holds the length.
   */
  private static int CODEDBLOCKSIZE=8;
  
  public static byte[] key=new String("1234567890abcdef").getBytes();

  public static byte[] encrypt(byte[] data, byte[] key)
  {
    if(data.length==0)
      return(data);

    byte[] ret={};

    int rst=0;
    while(rst<data.length)
    {
      byte[] encdata={};
      // The chunk is min(remaining, 7); for example, 10 input bytes make chunks of 7 and 3 and
      // give 16 output bytes.
      int tmpdatasize = (data.length-rst<(CODEDBLOCKSIZE-1))? data.length-rst:(CODEDBLOCKSIZE-1);

      byte[] tmpdata = new byte[tmpdatasize];
      System.arraycopy(data,rst,tmpdata,0,tmpdatasize);

      byte[] pdata=pad(tmpdata);

      int[] edata=encrypt(toIntArray(pdata),toIntArray(key));
      byte[] bdata=toByteArray(edata);
      encdata=bdata;

      byte[] combinedData=new byte[ret.length+encdata.length];

      System.arraycopy(ret,0,combinedData,0,ret.length);
      System.arraycopy(encdata, 0, combinedData, ret.length, encdata.length);
      ret=combinedData;
      rst+=tmpdatasize;
    }
    
    return(ret);
  }

  public static byte[] decrypt(byte[] data, byte[] key)
  {
    // Empty input, or input whose length is not a multiple of 8, is returned unchanged rather than
    // treated as an error.
    if((data.length==0) || (data.length%CODEDBLOCKSIZE!=0))
      return(data);

    byte[] ret={};
    
    int rst=0;
    while(rst<data.length)
    {
      byte[] encdata={};
      byte[] tmpdata=new byte[CODEDBLOCKSIZE];

      System.arraycopy(data, rst, tmpdata, 0, CODEDBLOCKSIZE);

      int[] edata=decrypt(toIntArray(tmpdata),toIntArray(key));
      byte[] bdata=toByteArray(edata);

      // The block is cut down to the data bytes counted in its header byte.
      encdata=depad(bdata);

      byte[] combinedData=new byte[ret.length+encdata.length];

      System.arraycopy(ret,0,combinedData,0,ret.length);
      System.arraycopy(encdata, 0, combinedData, ret.length, encdata.length);
      ret=combinedData;
      
      rst+=CODEDBLOCKSIZE;
    }
    return(ret);
  }

  private static int[] encrypt(int[] v, int[] k) 
  {
    int n = v.length - 1;

    if (n < 1) 
      return v;

    // a key shorter than four words is zero-extended
    if (k.length < 4)
    {
      int[] fixedKey = new int[4];
      System.arraycopy(k, 0, fixedKey, 0, k.length);
      k = fixedKey;
    }

    int z=v[n], y=v[0];
    int sum=0, e;
    int p, q;
    int DELTA=0x9e3779b9;

    // Round count: two words give n=1, so 6 + 52/2 = 32 rounds.
    q = 6 + 52/(n + 1);

    while (q-- > 0) 
    {
      sum = sum + DELTA;
      // e, combined with p as k[(p&3)^e], picks the key word for each step.
      e = (sum >>> 2) & 3;

      for (p=0; p<n; p++) 
      {
        y = v[p + 1];
        z = v[p] += ((z >>> 5) ^ (y << 2)) 
          + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
          + (k[p & 3 ^ e] ^ z);
      }

      y = v[0];
      z = v[n] += ((z >>> 5) ^ (y << 2)) 
        + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
        + (k[p & 3 ^ e] ^ z);
    }
    return(v);
  }

  private static int[] decrypt(int[] v, int[] k) {
    int n = v.length - 1;

    if (n < 1) 
      return v;

    // a key shorter than four words is zero-extended
    if (k.length < 4)
    {
      int[] fixedKey = new int[4];
      System.arraycopy(k, 0, fixedKey, 0, k.length);
      k = fixedKey;
    }

    int z=v[n], y=v[0];
    int sum, e;
    int p, q;
    int DELTA=0x9e3779b9;

    q = 6 + 52/(n + 1);
    // Starts at the encryption's final sum. Since DELTA is odd, subtracting it each round reaches
    // zero, with int wraparound, after exactly q rounds.
    sum = q * DELTA;

    while (sum != 0) 
    {
      e = (sum >>> 2) & 3;

      // Walks the words backwards to undo the forward pass of encryption.
      for (p=n; p>0; p--) 
      {
        z = v[p - 1];
        y = v[p] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
      }
      z = v[n];
      y = v[0] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);

      sum = sum - DELTA;
    }
    return(v);
  }

  private static int[] toIntArray(byte[] data) 
  {
    int n = data.length/4;
    int[] result=new int[n];
    int i;

    for (i=0; i<data.length; i++)
      result[i >>> 2] |= (0x000000ff & (int)data[i]) << ((i & 3) << 3);

    return(result);
  }

  private static byte[] toByteArray(int[] data)
  {
    int n = data.length << 2;
    byte[] result=new byte[n];

    for (int i=0; i<n; i++)
      result[i]=(byte)((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);

    return(result);
  }

  private static byte[] depad(byte[] data)
  {
    // The top three bits of byte 0 give the data length, 0 to 7, and the data sits at the end of
    // the block.
    int padc=(data[0]>>>5)&0x07;

    byte[] result=new byte[padc];
    System.arraycopy(data,CODEDBLOCKSIZE-padc,result,0,padc);
    return(result);
  }

  private static byte[] pad(byte[] data)
  {
    Random r=new Random();

    // For fewer than 8 bytes this is 8 minus the length; 3 bytes give padsize 5, so the data goes
    // at offsets 5 to 7 and bytes 1 to 4 are random.
    int padsize=CODEDBLOCKSIZE-data.length%CODEDBLOCKSIZE; 

    byte[] padded=new byte[CODEDBLOCKSIZE];
    System.arraycopy(data,0,padded,padsize,data.length);

    for(int i=1; i<padsize; i++)
      padded[i] = (byte)r.nextInt(256);

    // Length goes in the top three bits; XOR with a value from 0 to 31 randomizes only the low
    // five bits.
    padded[0]=(byte)(data.length<<5);
    padded[0]=(byte)(padded[0]^(byte)r.nextInt(32));
    return(padded);
  }
}
