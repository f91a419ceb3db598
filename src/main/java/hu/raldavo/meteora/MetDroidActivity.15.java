package hu.raldavo.meteora;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Besides the expandable list click callbacks, this activity receives the results of its runtime
 * permission requests and routes them to the matching feature.
 */
public class MetDroidActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Checked only below Android R throughout this handler. On R and later it is never seeded,
     * tested or requested here.
     */
    String WRITE_STORAGE_PERMISSION = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * In this handler it only ever becomes true, and only once fine location is granted, either
     * from the result or from the dialog path when permission is already held.
     */
    private boolean mShouldConnectToLocationServices = false;

    /**
     * Handles every permission answer by request code. Each case seeds the permissions it needs,
     * overlays the real results, and then does one of three things: proceeds, offers a rationale
     * dialog that re-requests under the same code, or shows a toast. A code not listed here is
     * ignored after the super call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base AppCompatActivity handling runs first, before the request code is inspected.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 53: {
                // Each required permission starts as GRANTED, and the loop then overwrites it with
                // the real result. A permission missing from this answer keeps its seed and counts
                // as granted. For example, with permissions [COARSE, FINE] and results [0, -1],
                // the map ends with FINE = -1 (DENIED), so the rationale branch runs.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // An empty grantResults means no answer was recorded (for example, the request was
                // interrupted). It is treated as a denial and only shows a toast, with no
                // re-request. The loop reads grantResults by the length of permissions, so it
                // relies on the two arrays being parallel.
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for permissions
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // The flag is set before the connection starts. Background location is
                        // checked only after fine location has been granted, never on a denial.
                        mShouldConnectToLocationServices = true;
                        startConnectToLocationServices();
                        checkBackgroundLocationPermission();
                    } else {
                        // The rationale is true only when the user denied the request but the
                        // system would still show the prompt again. In that case the explanation
                        // dialog offers a second request with the same code 53, and its answer
                        // comes back into this case.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // User gave no for some of the permissions, show maybe a dialog
                            showDialogOK("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ArrayList<String> permissionsList = new ArrayList<>();
                                                    if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                            != PackageManager.PERMISSION_GRANTED) {
                                                        // Coarse location is always requested together with
                                                        // fine location, and only when fine location is
                                                        // still missing.
                                                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                    }
                                                    // The re-request uses code 53 so its answer is
                                                    // handled again by this same case. If hasPermissions
                                                    // reports the list as covered, location services
                                                    // start directly, as in the granted path.
                                                    if (!hasPermissions(MetDroidActivity.this, permissionsList))
                                                        ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                permissionsList.toArray(new String[0]), 53);
                                                    else {
                                                        mShouldConnectToLocationServices = true;
                                                        startConnectToLocationServices();
                                                        checkBackgroundLocationPermission();
                                                    }
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // If user click no
                                                    Toast.makeText(MetDroidActivity.this, "Pontos helymeghatározás nélkül a program nem " +
                                                            "működik megfelelően!", Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            // No rationale after a denial means a new request would not prompt the
                            // user. Only the toast is shown, and location services are not
                            // started.
                            Toast.makeText(this, "Pontos helymeghatározás nélkül a program nem működik megfelelően!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else
                    Toast.makeText(this, "Pontos helymeghatározás nélkül a program nem működik megfelelően!",
                            Toast.LENGTH_LONG).show();
                // Each case returns here, so no case falls through into the next request code's
                // handling.
                return;
            }
            // Only the notification permission is required under this code.
            case 55: {
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // A denied notification permission leads back into checkNotifPermission(). An
                    // empty result only shows a toast and does not ask again.
                    if (perms.get(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                        checkNotifPermission();
                } else
                    Toast.makeText(this, "Az értesítések engedélyezése nélkül a " +
                            "riasztások és a figyelmeztetések nem jelennek meg a készüléken!",
                            Toast.LENGTH_LONG).show();
                return;
            }
            // Camera plus, below R, storage; both must be granted before ARActivity opens.
            case 48: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Storage is seeded and checked only below Android R. On R and later this request
                // depends on the camera alone.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    perms.put(WRITE_STORAGE_PERMISSION, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // The SDK check comes first in each && so that, on R and later, the storage
                    // lookup never runs; there the storage key was never seeded and may be absent
                    // from the map. Any single denied permission sends the flow to the rationale
                    // branch and keeps ARActivity from starting.
                    if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                            !(perms.get(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED)) ||
                            !(perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                        // User gave no for some of the permissions, show maybe a dialog
                        if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // This if and the one at 144 are independent. When a rationale applies
                            // to both storage and camera, two dialogs are opened, and each one
                            // re-requests every permission still missing under code 48.
                            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)))
                                showDialogOK("Az AR radar funkcióhoz szükség van az adattároló elérésére, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        // There is no SDK check here because this dialog is
                                                        // only shown below R, where storage is still
                                                        // requested.
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), 48);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Az adattároló elérésére nélkül ez a " +
                                                                "funkció nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                            // This dialog can follow the storage dialog above. Its positive button
                            // rebuilds the missing list from the live permission state, so
                            // whichever dialog is answered second asks only for what is still
                            // denied.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                                showDialogOK("Az AR radar funkcióhoz szükség van a kamera engedélyezésére, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        // This dialog can also appear on R and later, so
                                                        // storage is added only below R, matching what the
                                                        // result handler checks.
                                                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                                                ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), 48);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "A kamera engedélyezése nélkül ez a " +
                                                                "funkció nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                        } else
                            Toast.makeText(this, "A kért engedélyek nélkül az AR radar funkció nem működik!", Toast.LENGTH_LONG).show();
                    } else {
                        // Reached only when every permission checked above is granted. On R and
                        // later that is the camera alone.
                        Intent i = new Intent(this, ARActivity.class);
                        startActivity(i);
                    }
                } else
                    Toast.makeText(this, "A kért engedélyek nélkül az AR radar funkció nem működik!", Toast.LENGTH_LONG).show();
                return;
            }
            // Camera only, with no storage requirement, even below R. This is the same target as
            // code 48 but with a smaller set of permissions.
            case 47: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if ((perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                        Intent i = new Intent(this, ARActivity.class);
                        startActivity(i);
                    } else {
                        // A single dialog is possible here because only the camera is checked.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // User gave no for some of the permissions, show maybe a dialog
                            showDialogOK("Az AR radar funkcióhoz szükség van a kamera engedélyezésére, bekapcsolja mégis?",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ArrayList<String> permissionsList = new ArrayList<>();
                                                    if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                            != PackageManager.PERMISSION_GRANTED) {
                                                        permissionsList.add(Manifest.permission.CAMERA);
                                                    }
                                                    // Re-requests under code 47 so the answer is handled
                                                    // again by this case.
                                                    if (!hasPermissions(MetDroidActivity.this, permissionsList))
                                                        ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                permissionsList.toArray(new String[0]), 47);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // If user click no
                                                    Toast.makeText(MetDroidActivity.this, "A kamera engedélyezése nélkül ez a " +
                                                            "funkció nem működik!", Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    });
                        } else
                            Toast.makeText(this, "A kamera engedélyezése nélkül ez a funkció nem működik!", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(this, "A kamera engedélyezése nélkül ez a funkció nem működik!", Toast.LENGTH_LONG).show();
                return;
            }
            // Fine location plus, below R, storage. When both are granted,
            // dispatchTakePictureIntent is called. The camera is not part of this request.
            case 45: {
                Map<String, Integer> perms = new HashMap<>();
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    perms.put(WRITE_STORAGE_PERMISSION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // As in code 48, the SDK test guards the storage lookup, so on R and later
                    // only fine location decides the outcome.
                    if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                            !(perms.get(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED)) ||
                            !(perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        // User gave no for some of the permissions, show maybe a dialog
                        if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // This if and the one at 272 are independent, so storage and location
                            // rationale dialogs can both open, one after another.
                            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)))
                                showDialogOK("Az adattároló elérésére szükség van a fényképezéshez, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        // There is no SDK check, because this dialog is only
                                                        // reachable below R.
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), 45);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Az adattároló elérésére nélkül a " +
                                                                "fényképezés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                            // This dialog can appear on any SDK, so storage is added below R only.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                                showDialogOK("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        // This keeps the re-request in line with the seeding
                                                        // at 228, so on R and later only location is asked
                                                        // for.
                                                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                                                ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), 45);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Pontos helymeghatározás nélkül az " +
                                                                "észlelés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                        } else
                            Toast.makeText(this, "A kért engedélyek nélkül az észlelés nem működik!", Toast.LENGTH_LONG).show();
                    } else
                        dispatchTakePictureIntent(1);
                } else
                    Toast.makeText(this, "A kért engedélyek nélkül az észlelés nem működik!", Toast.LENGTH_LONG).show();
                return;
            }
            // Fine location, camera and, below R, storage. All of them must be granted before
            // dispatchTakePictureIntent runs.
            case 49: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    perms.put(WRITE_STORAGE_PERMISSION, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // If any one of the three is denied, the rationale branch runs. The storage
                    // lookup is skipped on R and later because of the SDK test that comes first.
                    if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                            !(perms.get(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED)) ||
                            !(perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                            !(perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                        // User gave no for some of the permissions, show maybe a dialog
                        if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // Up to three independent dialogs can open here: storage, location,
                            // then camera. Each one rebuilds the missing list from the live state
                            // and re-requests under code 49.
                            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)))
                                showDialogOK("Az adattároló elérésére szükség van a fényképezéshez, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        // There is no SDK check, since this dialog only
                                                        // appears below R.
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), 49);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Az adattároló elérésére nélkül a " +
                                                                "fényképezés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                            // Location may be denied while storage was granted, so this dialog can
                            // open on its own or after the storage dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                                showDialogOK("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                                                ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), 49);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Pontos helymeghatározás nélkül az " +
                                                                "észlelés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                            // This dialog is reached when camera rationale applies, whether or not
                            // the other two dialogs also opened.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                                showDialogOK("A fényképezéshez engedélyezni kell a kamerát, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                                                ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), 49);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "A kamera engedélyezése nélkül a " +
                                                                "fényképezés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                        } else
                            Toast.makeText(this, "A kért engedélyek nélkül az észlelés nem működik!", Toast.LENGTH_LONG).show();
                    } else
                        dispatchTakePictureIntent(1);
                } else
                    Toast.makeText(this, "A kért engedélyek nélkül az észlelés nem működik!", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
