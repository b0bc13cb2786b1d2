/*
 * Lets a student attach one file to an assignment and upload it with a remark as a multipart
 * request. The file is either a camera photo that is then cropped, or a PDF picked from storage. A
 * chooser dialog starts the pick; it is gated behind storage permission, and the camera branch
 * also needs camera permission. When a permission is granted, onRequestPermissionsResult resumes
 * the blocked step. Pick and crop results land in uploadFilePath, the shared state that update
 * reads. On a success code the fields are cleared and the activity closes with result 100 or 200.
 */
package com.galrarel.galrarel.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.galrarel.galrarel.R;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.galrarel.galrarel.util.FilePath;
import com.galrarel.galrarel.util.ImageCompression;
import com.galrarel.galrarel.util.ProgressDialogClass;
import com.galrarel.galrarel.util.ReadWriteJsonFileUtils;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The assignment id comes from the launching intent, and all other upload parameters come from the
 * static Config fields.
 */
public class AssignmentSubmit extends AppCompatActivity {


    private static final String TAG = "EditProfileActivity";
    /**
     * Request codes for startActivityForResult. They are kept apart from the crop library's own
     * request code so that onActivityResult can route each result by code.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 3;

    Toolbar _mToolbar;
    TextView selectClass,selectedFile;
    Button _updateButton;
    AlertDialog dialog;
    EditText editText_remark,editText_description;
    String title,assignmentid;


    /**
     * Absolute path of the file to upload, written by performCrop, by the crop result and by the
     * file-pick result. An empty path fails the exists() check in update, because new File("")
     * does not exist.
     */
    String uploadFilePath = "";
    /**
     * Permission request codes that onRequestPermissionsResult matches to decide which blocked
     * action to resume.
     */
    static final int REQUEST_WRITE_STORAGE = 112;
    static final int REQUEST_CAMERA = 113;
    JSONArray classJsonArray;
    String selectedClassId = "0";
    ArrayList<String> arrayClass = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_submit);


        // Config.setInformation runs only while Config.mode is empty, so Config is filled before
        // submitAssignment reads its fields.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        // The intent must carry extras with "assignmentid". The value is sent as the "id" part,
        // and comparing it with "0" picks the result code after a successful upload.
        assignmentid = getIntent().getExtras().getString("assignmentid");
        title="Assignment";
        _mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // The toolbar shows "Add Assignment" after passing through Config.titleText.
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), "Add "+title));



        editText_remark = findViewById(R.id.editText_remark);

        _updateButton = (Button) findViewById(R.id.btn_update);
        selectedFile = (TextView) findViewById(R.id.selectedFile);
        selectedFile.setText("");
        Button selectFile = findViewById(R.id.selectFile);

        _updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });


        // Entry order matters: the click handler treats index 0 as Camera and any other index as
        // File.
        String[] getDataList = {"Camera", "File"};
        final ArrayAdapter<String> getDataAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, getDataList);
        final AlertDialog.Builder builderGetData = new AlertDialog.Builder(this);
        builderGetData.setTitle("Select File");
        builderGetData.setAdapter(getDataAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {

                    boolean hasPermission = true;
                    // Below Marshmallow, permissions are granted at install time, so hasPermission
                    // stays true and the camera opens at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hasPermission = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

                        // The camera is not opened here. If the user grants the request,
                        // onRequestPermissionsResult with REQUEST_CAMERA calls openCamera.
                        if (!hasPermission) {
                            ActivityCompat.requestPermissions(AssignmentSubmit.this,
                                    new String[]{android.Manifest.permission.CAMERA},
                                    REQUEST_CAMERA);
                        }
                    }
                    if(hasPermission) {
                        openCamera();
                    }

                } else {

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The file picker is limited to PDFs; images reach this screen only through
                    // the camera and crop path.
                    intent.setType("application/pdf");
                    startActivityForResult(intent, PICK_FROM_FILE);
                }
            }
        });
        // The dialog is built once and reused by both the Select File button and the
        // storage-permission callback.
        dialog = builderGetData.create();

        selectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chooser is shown only with storage permission. If permission is missing, the
                // request is made and REQUEST_WRITE_STORAGE shows the dialog after a grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    boolean result = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                    if (result == false) {
                        ActivityCompat.requestPermissions(AssignmentSubmit.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_STORAGE);
                    } else {
                        dialog.show();
                    }

                } else {
                    dialog.show();
                }
            }
        });

        ReadWriteJsonFileUtils rws = new ReadWriteJsonFileUtils(this);
        String jsonData = rws.readJsonFileData("login","login");


        // A null read skips parsing, and a malformed login payload is caught so onCreate still
        // completes.
        if( jsonData != null){
            JSONObject teacherObject = null;
            try {
                teacherObject = new JSONObject(jsonData);

            } catch (Exception ex) {
                try {
                    ex.fillInStackTrace();
                } catch (Exception ex1) {
                    ex1.printStackTrace();

                }
            }


        }


    }

    /**
     * Asks a camera app to write a full-size photo to the fixed file image.png in the app-specific
     * pictures folder. Each capture overwrites the last one, and onActivityResult rebuilds the
     * same path to find the photo.
     */
    public void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = null;

            File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            f = new File(file + File.separator + "image.png");

        Uri outputFileUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                outputFileUri = Uri.fromFile(f);
            } else {
                outputFileUri = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",f);


            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // If no app handles ACTION_IMAGE_CAPTURE, the exception is only printed and nothing
        // visible happens.
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result returns here, so the previous selection and
        // uploadFilePath stay unchanged.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                String imagePath = "";

                ImageCompression imageCompression = new ImageCompression(this);
                if (resultCode == RESULT_OK) {
                    // The cropped image's path replaces the raw photo path that performCrop
                    // stored, and its file name is shown to the user.
                    uploadFilePath = result.getUri().getPath();

                    File file = new File(uploadFilePath);
                    selectedFile.setText(file.getName());

                    imagePath = imageCompression.compressImage(uploadFilePath);
                    Uri resultUri = Uri.fromFile(new File(imagePath));
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }

                break;
            }
            // The camera result carries no path, so the same image.png path used in openCamera is
            // rebuilt here. The two must stay identical, or the cropper gets a missing file.
            case PICK_FROM_CAMERA :
                File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File fTemp  = new File(file + File.separator+ "image.png");
                performCrop(fTemp.getAbsolutePath());
                break;
            case PICK_FROM_FILE:
                try {
                    // FilePath.getPath turns the picked content Uri into a file path. Any
                    // exception, such as a missing Intent or an unresolvable Uri, is caught and
                    // printed, and the shown name is not updated.
                    uploadFilePath = FilePath.getPath(this, data.getData());
                    File fileSelected = new File(uploadFilePath);
                    selectedFile.setText(fileSelected.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    setResult(RESULT_CANCELED, new Intent());
                }
        }
    }

    /**
     * Stores the raw photo path before starting the cropper. If the crop is then cancelled, its
     * non-OK result returns early, and update still finds this uncropped photo to send.
     */
    void performCrop(String picturePath) {
        try {
            //Start Crop Activity
            Uri filePathUri = Uri.fromFile(new File(picturePath));
            uploadFilePath=picturePath;
            CropImage.activity(filePathUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        }
        catch (ActivityNotFoundException e) {
            String errorMessage = "Your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each case resumes exactly the action that was blocked: showing the chooser for storage,
        // or opening the camera.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();

                }
            }
            break;
            case REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to Camera Permission. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();

                }
            }
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // The toolbar's up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Checks only that uploadFilePath names an existing file; the remark may be empty.
     */
    public void update(){
        String description = editText_remark.getText().toString();
        if(selectedClassId.length()==0){
            selectedClassId="0";
        }

        File file = new File(uploadFilePath);
        // Both an empty path (nothing chosen) and a file deleted since it was picked fail here and
        // show the toast.
        if (file.exists()) {
            submitAssignment(AssignmentSubmit.this, description, assignmentid);
        } else {
            Toast.makeText(AssignmentSubmit.this, "Please select a file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The progress dialog opens before the request, and the callback dismisses it first on both
     * the error and the response path.
     */
    public void submitAssignment(final Context context, final String description, final String assignmentid) {
        ProgressDialogClass.showProgressDialog(AssignmentSubmit.this, "Saving...");

        String url = Config.GetUrl() + "AppAssignmentSubmit";
        JsonObject resData = new JsonObject();
        final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();


        ImageCompression imageCompression = new ImageCompression(this);
        File f;
        // The image check uses only the file-name extension. Photos are replaced by a compressed
        // copy, while PDFs are sent unchanged.
        if (isImageFile(uploadFilePath)) {
            f = new File(imageCompression.compressImage(uploadFilePath));
        } else {
            f = new File(uploadFilePath);
        }
        // Sends a multipart POST with the file under "file" plus device, session and assignment
        // fields, and parses the reply as a JSON object.
        Ion.with(this)
                .load(url)
                .setMultipartFile("file", f)
                .setMultipartParameter("serviceid", "151")
                .setMultipartParameter("deviceid", Config.deviceId)
                .setMultipartParameter("mode", Config.mode)
                .setMultipartParameter("version", Config.version)
                .setMultipartParameter("ip", Config.ip)
                .setMultipartParameter("model", Config.model)
                .setMultipartParameter("deviceversion", Config.deviceVersion)
                .setMultipartParameter("manufacture", Config.manufacture)
                .setMultipartParameter("lat", Config.latitude)
                .setMultipartParameter("lon", Config.longitude)
                .setMultipartParameter("location", Config.location)
                .setMultipartParameter("regid", Config.RId)
                .setMultipartParameter("studentid", Config.studentId)
                .setMultipartParameter("appid", "com.galrarel.galrarel")
                .setMultipartParameter("scid", Config.scid)
                .setMultipartParameter("id", assignmentid)
                .setMultipartParameter("remark", description)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        ProgressDialogClass.dismissProgressDialog();

                        if (e != null) {
                            Toast.makeText(context, "Some Error occur. Please try again.", Toast.LENGTH_LONG).show();

                        } else {

                            // The reply must contain "code" and "message"; code 1 is treated as
                            // success and any other value as a server-side rejection.
                            if (result.get("code").getAsInt() == 1) {

                                // Clearing uploadFilePath means that tapping update again shows
                                // "Please select a file." rather than resending.
                                setBlankAllFields();

                                alertBoxUtil.confirmationAlert(context, "", result.get("message").getAsString(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        alertBoxUtil.release();
                                        // The caller gets result code 100 when the id is "0" and
                                        // 200 otherwise; onBackPressed then finishes the activity
                                        // with that result.
                                        if (assignmentid.equals("0")) {
                                            setResult(100);
                                        } else {
                                            setResult(200);
                                        }
                                        onBackPressed();
                                    }
                                });


                            } else {
                                // The rejection alert is skipped if the activity is already
                                // finishing, so no dialog is attached to a closing window.
                                if (!isFinishing()) {
                                    alertBoxUtil.confirmationAlert(context, "", result.get("message").getAsString(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertBoxUtil.release();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }

    public void setBlankAllFields() {
        editText_remark.setText("");
        selectedFile.setText("");
        uploadFilePath="";
    }

    /**
     * For example, "photo.jpg" guesses "image/jpeg" and returns true, "notes.pdf" guesses
     * "application/pdf" and returns false, and an unknown extension guesses null and returns
     * false.
     */
    public boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }
}
