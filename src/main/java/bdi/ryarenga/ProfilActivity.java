/*
 * Shows a user's profile, either the user named in the intent extra or, without one, the signed-in
 * user. onCreate binds the views and starts two independent Volley requests: one fetches the user
 * record, which Parser turns into a User that updateUser applies to the screen, and one fetches
 * the user's posts into the list that backs the RecyclerView adapter. On the signed-in user's own
 * profile it also enables photo editing (pick, crop, multipart upload) and a form whose validated
 * values are POSTed, with the response passed through updateUser again. On other profiles the
 * intent's status extra decides whether a message button or a follow/unfollow toggle appears, and
 * each follow request's response flips that toggle. The profile fields hold both server values and
 * form input, so validateData must copy the form into them before sendData's request reads them.
 */
package bdi.ryarenga;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bdi.ryarenga.adapters.MyCycler;
import bdi.ryarenga.adapters.Parser;
import bdi.ryarenga.adapters.UtilPath;
import bdi.ryarenga.adapters.Utils;
import bdi.ryarenga.model.User;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilActivity extends AppCompatActivity {
    /**
     * Intent extra key holding the username to show; onCreate also reads the same key through the
     * literal "pseudo" when building the conversation reference.
     */
    public static final String EXTRA_NAME = "pseudo";
    /**
     * Extra key under which the conversation reference is handed to MessengerDetailsActivity.
     */
    public static final String REF = "REF";
    /**
     * The same list instance is given to MyCycler, and posts() clears and refills it in place
     * before notifying the adapter, so this field must not be reassigned.
     */
    private ArrayList<Object> list = new ArrayList<>();
    /**
     * photo through job hold the last values from the server, but validateData overwrites them
     * with the form contents, and sendData's getParams reads whatever they hold when the request
     * body is built.
     */
    private String photo;
    private String username;
    private String desc;
    private String lastname;
    private String firstname;
    private String email;
    private String job;
    private TextView usernameView;
    private TextView descriptionView;
    private TextView num_post;
    private TextView num_abonnes;
    private TextView num_abonnemet;
    private CircleImageView imageProfil;
    private TextView nameV;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private boolean isbloque, istextable, isvotable, isvisible;


    private RecyclerView recyclerView;
    private MyCycler myCycler;
    private String extra_name;
    private CircleImageView imageBack;
    private ImageButton edit_photo;
    private Button changeprofil;
    private Button valider;
    private TextInputEditText firstnameEdit;
    private TextInputEditText emailEdit;
    private TextInputEditText presentationEdit;
    private TextInputEditText jobEdit;
    /**
     * Filesystem path of the cropped image, resolved after cropping; uploadMultipart refuses to
     * run while it is null.
     */
    private String phtopath;
    /**
     * Picked image Uri kept while the storage permission request is pending, so
     * onRequestPermissionsResult can resume cropping with it.
     */
    private Uri mCropImageUri;
    private ImageButton post_photo;
    private TextInputEditText lastnameEdit;
    private TextView change_photo;
    private View edit_profil_view;
    private View change_photo_view;
    private Button edit_profil;
    private View no_details;
    private TextView no_details_text;
    private View progressBar;
    private View actions_view;
    /**
     * Relative paths from the user record; follow() appends whichever one applies to Utils.HOST.
     */
    private String url_follow;
    private String url_unfollow;
    private ImageButton follow;
    /**
     * At most one of the two flags is true: onCreate sets at most one from the status extra, and
     * each follow response sets them to opposite values.
     */
    private boolean toFollow = false;
    private boolean toUnfollow = false;
    private ImageButton contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // With no extra, the screen shows the signed-in user's own profile, which later enables
        // the editing controls.
        extra_name = intent.getStringExtra(EXTRA_NAME);

        if (extra_name == null) {
            extra_name = Utils.user(this);
        }
        getSupportActionBar().setTitle(extra_name);
        toolbar.setSubtitle("Profil");
        edit_profil_view = findViewById(R.id.view_edit_profil);
        actions_view = findViewById(R.id.actions_view);
        change_photo_view = findViewById(R.id.change_photo_view);
        post_photo = findViewById(R.id.post_photo);
        edit_photo = findViewById(R.id.edit_photo);
        imageProfil = findViewById(R.id.profildrop);
        usernameView = findViewById(R.id.username);
        nameV = findViewById(R.id.name_job);
        change_photo = findViewById(R.id.change_pic);
        descriptionView = findViewById(R.id.description);
        firstnameEdit = findViewById(R.id.firstname);
        lastnameEdit = findViewById(R.id.lastname);
        emailEdit = findViewById(R.id.email);
        presentationEdit = findViewById(R.id.biographie);
        num_post = findViewById(R.id.num_posts);
        num_abonnes = findViewById(R.id.num_abonnes);
        num_abonnemet = findViewById(R.id.num_abonnemets);
        jobEdit = findViewById(R.id.jobEdit);
        recyclerView = findViewById(R.id.user_posts);
        Button sendData = findViewById(R.id.sendData);
        edit_profil = findViewById(R.id.edit_profil);
        // Shows the requested name at once; updateUser replaces it with the username the server
        // returns.
        usernameView.setText(getString(R.string.at, extra_name));
        VolleySingleton volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        imageLoader = volleySingleton.getImageLoader();
        myCycler = new MyCycler(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(myCycler);
        progressBar = findViewById(R.id.progressBar);
        follow = findViewById(R.id.addFriend);
        no_details = findViewById(R.id.no_details);
        no_details_text = findViewById(R.id.no_details_text);
        ImageButton send_message = findViewById(R.id.send_message);
        // The status extra selects the mode: "follower" shows the message button, "following" arms
        // the toggle to follow, and "unfollow" arms it to unfollow with the clear icon. Any other
        // value, or no extra, leaves both flags false, so updateUser never wires the follow
        // button.
        if (intent.hasExtra("status")) {
            if (intent.getStringExtra("status").equals("follower")) {
                // Builds the conversation reference by joining the signed-in username and the
                // viewed username, e.g. "me" and "you" give "meyou".
                final String ref = Utils.user(ProfilActivity.this) + intent.getStringExtra("pseudo");
                send_message.setVisibility(View.VISIBLE);
                send_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(ProfilActivity.this, MessengerDetailsActivity.class).putExtra("receiver", extra_name).putExtra(REF, ref));

                    }
                });

            } else if (intent.getStringExtra("status").equals("following")) {
                // Only a flag is set here; the click listener is attached in updateUser, once
                // url_follow is known from the server.
                this.toFollow = true;

            } else if (intent.getStringExtra("status").equals("unfollow")) {
                this.toUnfollow = true;
                follow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_clear_black_24dp));
            }


        }
        // Both requests run asynchronously with no order between them, so the posts may arrive
        // before or after the profile.
        getUserFromServer();
        posts();
        // The case-insensitive match against the signed-in user is the only gate on the editing
        // controls.
        if (extra_name.equalsIgnoreCase(Utils.user(this))) {
            actions_view.setVisibility(View.VISIBLE);
            imageProfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfilActivity.this.onSelectImageClick(view);
                }
            });
            edit_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfilActivity.this.onSelectImageClick(v);
                }
            });
            // The upload is started and the buttons are reset straight away, without waiting for
            // the outcome; the upload delegate's callbacks do not touch the UI.
            post_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfilActivity.this.uploadMultipart();
                    edit_photo.setVisibility(View.VISIBLE);
                    post_photo.setVisibility(View.GONE);
                    change_photo.setText(R.string.change_pic);

                }
            });
            // sendData runs only after validateData has checked the form and copied it into the
            // fields that getParams reads.
            sendData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateData()) {
                        ProfilActivity.this.sendData();
                    }
                }
            });
            // Toggles the edit form and swaps the button label between its open and cancel texts.
            edit_profil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edit_profil_view.getVisibility() == View.GONE) {
                        edit_profil_view.setVisibility(View.VISIBLE);
                        edit_profil.setText(getString(R.string.complete_profil_cancel));
                    } else {
                        edit_profil.setText(getString(R.string.complete_profil));
                        edit_profil_view.setVisibility(View.GONE);
                    }

                }
            });
        } else {
            change_photo_view.setVisibility(View.GONE);

        }


    }

    /**
     * Launches the cropper with guidelines and multi-touch on; the result returns to
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    /**
     * Opens the library's image chooser; its result returns with PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public void onSelectImageClick(View view) {
        CropImage.startPickImageActivity(ProfilActivity.this);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First stage of pick, then permission if needed, then crop, then preview. A cancelled
        // pick matches neither branch and changes nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == AppCompatActivity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // When read permission is needed, the Uri is stashed and cropping resumes from
            // onRequestPermissionsResult.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted
                startCropImageActivity(imageUri);
            }
        }
        // After a successful crop, the image is only previewed locally and its path resolved. The
        // edit button is swapped for the post button, and nothing is sent until that is pressed. A
        // cancelled crop leaves the state as it was.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == AppCompatActivity.RESULT_OK) {
                imageProfil.setImageURI(result.getUri());
                phtopath = UtilPath.getPath(ProfilActivity.this, result.getUri());
                post_photo.setVisibility(View.VISIBLE);
                edit_photo.setVisibility(View.GONE);
                change_photo.setText(R.string.validate_pic);
                Toast.makeText(this, R.string.validate_or_redo, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code is accepted and only the first grant result is checked. A denial, or a
        // missing stashed Uri, shows the permission toast instead of cropping.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        } else {
            Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_LONG).show();
        }
    }


    private void getUserFromServer() {
        // GETs the user record from Utils.HOST plus "user?username=" followed by the shown name.
        String url = String.format(Utils.HOST + "user?username=%s", extra_name);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A parse failure or a network error is silently ignored, and the screen keeps
                    // only the name taken from the intent.
                    User user = Parser.parseUser(response);
                    updateUser(user);

                } catch (JSONException e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Copies the parsed values into the shared fields used by the form and by sendData. It is
     * called both by the first load and by sendData's response.
     */
    private void updateUser(User user) throws JSONException {
        photo = user.getProfil_photo();
        username = user.getUsername();
        desc = user.getDesciption();
        lastname = user.getLastname();
        firstname = user.getFirstname();
        email = user.getEmail();
        job = user.getJob();
        url_follow = user.getUrl_follow();
        url_unfollow = user.getUrl_unfollowed();
        usernameView.setText(getString(R.string.at, username));
        // Prefills the edit form only when the record belongs to the signed-in user; a null value
        // skips its field and leaves the field's current text.
        ProfilActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                descriptionView.setText(desc);
                if (username.equalsIgnoreCase(Utils.user(ProfilActivity.this))) {

                    if (firstname != null) {
                        firstnameEdit.setText(firstname);
                    }
                    if (lastname != null) {
                        lastnameEdit.setText(lastname);
                    }
                    if (email != null) {
                        emailEdit.setText(email);
                    }
                    if (desc != null) {
                        presentationEdit.setText(desc);
                    }
                    if (job != null) {
                        jobEdit.setText(job);
                    }
                }
            }
        });
        // Composes the name line from first name, last name and the job in parentheses, or an
        // empty job part when the job is empty; e.g. job "Dev" gives "(Dev)".
        nameV.setText(getString(R.string.first_last_name, firstname, lastname, job.isEmpty() ? "" : "(" + job + ")"));
        // The name line is hidden only when first name, last name and job are all null.
        if (firstname == null && lastname == null && job == null) {
            nameV.setVisibility(View.GONE);
        }
        if (desc == null) {
            descriptionView.setVisibility(View.GONE);
        }

        // The listener is attached only when the status extra set a flag. A click hides the button
        // until follow()'s response shows it again.
        if (toFollow||toUnfollow) {
            follow.setVisibility(View.VISIBLE);
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow.setVisibility(View.INVISIBLE);
                    // The flags are read at click time, so the swap made by the previous response
                    // decides whether this click follows or unfollows.
                    if (toFollow) {
                        follow(url_follow);
                    } else if (toUnfollow) {
                        follow(url_unfollow);
                    }

                }
            });
        }


        isbloque = user.isTextable();
        istextable = user.isTextable();
        isvotable = user.isVisible();

        // Fills the posts, followers and following counters from the parsed record.
        num_post.setText(getString(R.string.num_posts, user.getPts()));
        num_abonnes.setText(getString(R.string.num_abonnes, user.getNum_follower()));
        num_abonnemet.setText(getString(R.string.num_abonnemets, user.getNum_follow_accepted()));
        // The server photo is fetched only when its name lacks "default"; otherwise the layout's
        // image stays. A load error falls back to the default icon.
        if (!photo.contains("default")) {
            imageLoader.get(Utils.HOST_MEDIA + "profil/" + photo, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imageProfil.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    imageProfil.setImageResource(R.drawable.ic_default);
                }
            });
        }
    }

    /**
     * Sends the cropped file as the multipart field "photo" together with the signed-in username,
     * retrying up to twice. Progress is reported only through the notification config from Utils,
     * because every delegate callback is empty.
     */
    public void uploadMultipart() {
        if (phtopath == null) {
            Toast.makeText(this, getString(R.string.choose_file), Toast.LENGTH_LONG).show();
        } else {
            try {
                // A random UUID identifies this upload within the upload service.
                String uploadId = UUID.randomUUID().toString();
                //Creating a multi part request
                new MultipartUploadRequest(this, uploadId, Utils.HOST + "userphotos")
                        .addFileToUpload(phtopath, "photo")

                        .addParameter("username", Utils.user(ProfilActivity.this)).setNotificationConfig(Utils.getNotificationConfig(this)).setUtf8Charset()
                        .setMaxRetries(2)

                        .setDelegate(new UploadStatusDelegate() {
                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {

                            }

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, Exception exception) {

                            }

                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {

                            }
                        })
                        .startUpload(); //Starting the upload

            } catch (Exception exc) {

                // Exceptions thrown while building or starting the request are shown as a short
                // toast.
                Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * POSTs the profile fields as form parameters. The response is expected to be the full user
     * JSON, which is applied through updateUser before the form is collapsed. Any exception in
     * that handling is swallowed and leaves the form open.
     */
    private void sendData() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.HOST + Utils.MODIF_USER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    JSONObject jsonObject = new JSONObject(response);
                    User user = Parser.parseUser(jsonObject);
                    updateUser(user);
                    edit_profil_view.setVisibility(View.GONE);
                    edit_profil.setText(getString(R.string.complete_profil));
                    Toast.makeText(ProfilActivity.this, getString(R.string.success_send), Toast.LENGTH_SHORT).show();


                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("description", desc);
                data.put("fcmid", Utils.getFcm(ProfilActivity.this));
                data.put("phoneid", Utils.getPhoneId(ProfilActivity.this));
                data.put("username", Utils.user(ProfilActivity.this));
                data.put("email", email);
                data.put("lastname", lastname);
                data.put("firstname", firstname);
                data.put("job", job);
                return data;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Returns true only when at least one input is non-empty and every check passes. Last name,
     * first name, presentation and email are checked in that order, and the first failure gets an
     * error and focus. The job is copied but never checked. E.g. last name "A" fails, since its
     * length is 1, and returns false.
     */
    private boolean validateData() {
        boolean isValid = false;

        if (isAllEmpty()) {
            Toast.makeText(this, getString(R.string.nothing_to_update), Toast.LENGTH_LONG).show();
        } else {
            email = emailEdit.getText().toString();
            lastname = lastnameEdit.getText().toString();
            firstname = firstnameEdit.getText().toString();
            desc = presentationEdit.getText().toString();
            username = usernameView.getText().toString();
            job = jobEdit.getText().toString();
            if (!isNameValid(lastname)) {
                lastnameEdit.setError(getString(R.string.short_field));
                lastnameEdit.requestFocus();
            } else if (!isNameValid(firstname)) {
                firstnameEdit.setError(getString(R.string.short_field));
                firstnameEdit.requestFocus();
            } else if (!isNameValid(desc)) {
                presentationEdit.setError(getString(R.string.short_field));
                presentationEdit.requestFocus();
            } else if (!isEmailValid(email)) {
                emailEdit.setError(getString(R.string.error_field_required_email));
                emailEdit.requestFocus();
            } else {

                isValid = true;


            }
        }

        return isValid;
    }

    /**
     * True only when all five inputs are empty, which blocks a request that would send nothing
     * new.
     */
    private boolean isAllEmpty() {
        return emailEdit.getText().toString().isEmpty() && lastnameEdit.getText().toString().isEmpty() &&
                firstnameEdit.getText().toString().isEmpty() && jobEdit.getText().toString().isEmpty() &&
                presentationEdit.getText().toString().isEmpty();
    }

    private boolean isEmailValid(String email) {
        // An empty email passes; otherwise any text containing "@" passes, e.g. "a@" is accepted.
        return email.contains("@") || email.isEmpty();
    }

    private boolean isNameValid(String name) {
        // Empty text or at least two characters: "" and "Jo" pass, "J" fails.
        return name.isEmpty() || name.length() >= 2;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button finishes with RESULT_OK and an empty intent for the caller.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            setResult(AppCompatActivity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GETs the posts of the shown user. Each array item is parsed by Parser.parseRyarenga into the
     * shared list, and an empty result shows the no-details placeholder.
     */
    public void posts() {
        String url = String.format(Utils.HOST + Utils.USER_POST + "?username=%s", extra_name);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The placeholder is hidden first and shown again below if the list ends up empty.
                no_details.setVisibility(View.GONE);

                if (response != null) {
                    list.clear();
                    // If an item fails to parse, the loop stops: items added before it stay in the
                    // list, and only the progress bar is hidden.
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            list.add(Parser.parseRyarenga(jsonObject));
                        }
                        myCycler.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);

                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Runs after both the success and the failure path, so an empty or wholly
                    // unparsable array shows the placeholder.
                    if (list.size() < 1) {
                        no_details.setVisibility(View.VISIBLE);
                        no_details_text.setText(getString(R.string.no_details, extra_name));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // With Volley's DefaultRetryPolicy, a multiplier of 1.0 doubles the timeout on each retry,
        // so the four attempts allow 10, 20, 40 and 80 seconds.
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0f);
        jsonArrayRequest.setRetryPolicy(policy);
        //Adding request to the queue
        requestQueue.add(jsonArrayRequest);


    }

    /**
     * POSTs the signed-in user's identifiers to Utils.HOST plus the given path. A "follow" status
     * means the user now follows: the button shows the clear icon and the next click unfollows. An
     * "unfollow" status shows the add icon and the next click follows. Any other status, a missing
     * key or an error leaves the button invisible, as the click left it.
     */
    private void follow(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.HOST + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status")) {
                            String status = jsonObject.getString("status");
                            follow.setVisibility(View.VISIBLE);
                            switch (status) {
                                case "follow": {

                                    follow.setImageDrawable(ContextCompat.getDrawable(ProfilActivity.this, R.drawable.ic_clear_black_24dp));
                                    toUnfollow = true;
                                    toFollow = false;
                                    break;
                                }
                                case "unfollow": {
                                    follow.setImageDrawable(ContextCompat.getDrawable(ProfilActivity.this, R.drawable.ic_person_add_black_24dp));
                                    toUnfollow = false;
                                    toFollow = true;
                                    break;
                                }


                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> data = new HashMap<>();

                data.put("username", Utils.user(ProfilActivity.this));
                data.put("password", "");
                data.put("fcmid", Utils.getFcm(ProfilActivity.this));
                data.put("phoneid", Utils.getPhoneId(ProfilActivity.this));
                return data;

            }
        };

        this.requestQueue.add(stringRequest);
    }


}
