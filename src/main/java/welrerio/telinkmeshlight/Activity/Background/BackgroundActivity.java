/*
 * Lets the user pick a background picture for the main screen, tune its blur and transparency on a
 * live preview, and save it. The source menu leads to the gallery, the camera or the bundled
 * default picture. Gallery and camera results go through the UCrop screen, whose output replaces
 * the preview's picture. Two seek bars drive the PreviewFragment: one sets the blur radius in
 * tenths, the other sets the image alpha offset by 50, and the shared syncing flag keeps the two
 * listeners from acting at the same time. Saving writes the alpha and the shown picture to
 * preferences and the pictures directory, then returns RESULT_OK.
 */
package welrerio.telinkmeshlight.Activity.Background;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yalantis.ucrop.UCrop;
import com.welrerio.telinkmeshlight.R;

import util.AesCipher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

public class BackgroundActivity extends ActivityBase {
    /**
     * Request code for the camera permission. The storage permission uses the literal 1, both in
     * applyUserPermissionStore and in onRequestPermissionsResult.
     */
    private static final int CODE_REQUEST_PERMISSION_CAMERA = 111;


    private static final int REQUEST_CODE_GALLARY = 12;
    private static final int REQUEST_CODE_TAKE_PHOTO = 11;

    /**
     * Where the camera app writes its photo. It is set in captureImage and read back when the
     * camera result arrives, so it must keep its value between those two calls.
     */
    private Uri imageUri;
    /**
     * cameraFile is the photo file behind imageUri and cacheFile is the crop output. Both are
     * deleted once a crop has been decoded.
     */
    private File cacheFile, cameraFile;

    /**
     * True while the user drags the alpha bar, and for the short span in which the blur bar's
     * listener runs. Each listener checks it so that it keeps out of the other's way.
     */
    private boolean syncing = false;
    private PreviewFragment previewFragment;

    @BindView(R.id.root)
    ConstraintLayout root;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fl)
    FrameLayout fl;
    @BindView(R.id.sb)
    SeekBar sb_bitmap;
    @BindView(R.id.sb_alpha)
    SeekBar sbAlpha;
    @BindView(R.id.btn_save)
    Button btnSave;

    /**
     * Each file is deleted only if it has been created, so calling this before any capture or crop
     * does nothing.
     */
    private void deleteTempFiles() {
        if (cameraFile != null) {
            cameraFile.delete();
        }
        if (cacheFile != null) {
            cacheFile.delete();
        }
    }

    /**
     * ACTION_PICK on the external images collection opens a gallery chooser. The chosen item's Uri
     * comes back in onActivityResult under REQUEST_CODE_GALLARY.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLARY);
    }

    /**
     * A new picture starts unblurred. Setting the blur bar to 0 runs its listener, which shows the
     * old original, and setBitmap then replaces it. The alpha bar goes to its maximum, but its
     * listener ignores this because syncing is false, so callers also set the image alpha
     * directly.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        sbAlpha.setProgress(sbAlpha.getMax());
        sb_bitmap.setProgress(0);
        previewFragment.setBitmap(bitmap);
    }

    /**
     * The item values, not the list positions, choose the action: 0 is the gallery, 1 the camera
     * and 2 the bundled default. The default entry is listed first.
     */
    private void showSourceMenu() {
        ArrayList<ListValueItem> data = new ArrayList<>(2);
        data.add(new ListValueItem(2, getString(R.string.str_back_default)));
        data.add(new ListValueItem(0, getString(R.string.scene_choose_photo)));
        data.add(new ListValueItem(1, getString(R.string.scene_take_photo)));

        ActionSheet actionSheet = new ActionSheet(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                if (item.value == 0) {
                    pickImage();
                } else if (item.value == 1) {
                    openCamera();
                } else if (item.value == 2) {
                    // The bundled picture skips cropping and is shown straight away at full
                    // opacity.
                    setBackgroundBitmap(BitmapFactory.decodeResource(BackgroundActivity.this.getResources(), R.drawable.bg_a_main));
                    sbAlpha.setProgress(sbAlpha.getMax());
                    previewFragment.iv.setImageAlpha(255);
                }
            }
        };
        actionSheet.setItems(data);

        actionSheet.show(root);
    }

    /**
     * The crop output always goes to the same scene.png in the app cache, so each new crop
     * overwrites the last one. UCrop reports back through onActivityResult under its own request
     * code.
     */
    private void cropImage(@NonNull Uri sourceUri) {
        if (cacheFile == null) {
            cacheFile = new File(getCacheDir(), "scene.png");
        }
        Uri destinationUri = Uri.fromFile(cacheFile);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);

        UCrop ucrop = UCrop.of(sourceUri, destinationUri);
        // 720 by 720*16/9 = 1280 is a 9:16 portrait ratio, which matches the 720x1280 maximum
        // result size set below.
        ucrop.withAspectRatio(720, 720 * 16f / 9);
        ucrop.withOptions(options);
        ucrop.withMaxResultSize(720, 1280);
        ucrop.start(this);
    }

    /**
     * Storage permission is needed before the source menu opens. When it is missing, the request
     * is made and the menu waits until onRequestPermissionsResult calls this method again after a
     * grant.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void applyUserPermissionStore() {
        // Before Android 6, permissions are granted at install time, so the menu opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int granted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);

                return;
            }
        }
        showSourceMenu();
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_background);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar has just been given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        previewFragment = new PreviewFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commit runs the transaction later, so the fragment's views, iv included, exist only
        // after it has executed. The listeners below reach them only on user input.
        ft.replace(R.id.fl, previewFragment, "TAG_MAIN");
        ft.commit();// 注意：这里是commit()，而不是commitAllowingStateLoss()

        // Preferences store the image alpha itself, while the bar holds alpha minus 50. A stored
        // 255 puts the bar at 205, and saving adds the 50 back.
        sbAlpha.setProgress(PrefsManager.getInstance().getInt("BACKGROUND_ALPHA", 255) - 50);

        sb_bitmap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!syncing) {
                    syncing = true;
                    // Progress is read in tenths of a blur radius: progress 37 gives 3.7, and
                    // progress 0 gives 0, which shows the unblurred picture.
                    float f = (float) progress / 10;
                    // the capped value only decides whether to blur; the blur itself gets f
                    float radius = f;
                    if (radius >= 25) {
                        radius = 25;
                    }
                    if (radius <= 0) {

                        previewFragment.showOriginal();
                    } else {
                        // The blur runs on the fragment's worker thread, so the preview changes
                        // when it finishes, not before this call returns.
                        previewFragment.applyBlurAsync(f);
                    }
                    // The flag can be cleared at once because both calls above return without
                    // waiting.
                    syncing = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made while the user drags this bar reach the image; programmatic
                // setProgress calls happen while syncing is false and leave the alpha alone. The
                // offset keeps the image at alpha 50 or more, so progress 0 shows alpha 50.
                if (syncing) {
                    previewFragment.iv.setImageAlpha(progress + 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                syncing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                syncing = false;
            }
        });
    }

    /**
     * Mirrors applyUserPermissionStore for the camera permission. A grant in
     * onRequestPermissionsResult calls this again, and it then reaches captureImage.
     */
    @TargetApi(Build.VERSION_CODES.M)
    void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.CAMERA
            };
            int granted = checkSelfPermission(Manifest.permission.CAMERA);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, CODE_REQUEST_PERMISSION_CAMERA);

                return;
            }
        }
        captureImage();
    }

    public void captureImage() {
        Intent captureImageAction = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named after the current time in milliseconds, so each capture gets a fresh
        // file in the root of external storage.
        cameraFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(cameraFile);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        // With EXTRA_OUTPUT set, the camera writes the full photo to imageUri and returns no
        // bitmap in data, which is why the result handler reads this.imageUri.
        captureImageAction.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(captureImageAction, REQUEST_CODE_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results set sourceUri and fall through to cropping. The crop result,
        // a crop error and every other result, cancellations included, return early.
        Uri sourceUri = null;
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == RESULT_OK) {
            sourceUri = this.imageUri;
        } else if (requestCode == REQUEST_CODE_GALLARY && resultCode == RESULT_OK) {
            // A gallery result with no data Uri is dropped.
            if (data.getData() == null) {
                return;
            }
            sourceUri = data.getData();
            if (sourceUri == null) {
                return;
            }
        } else if (requestCode == 69 && resultCode == RESULT_OK) {
            // 69: result of the crop screen
            final Uri resultUri = Uri.fromFile(cacheFile);


            Bitmap bitmap = null;
            // The crop result is read from cacheFile rather than from the Intent, because
            // cropImage set that file as the destination. A failed open or decode leaves bitmap
            // null, and the result is then dropped.
            try (InputStream in = getContentResolver().openInputStream(resultUri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap == null) {
                return;
            }

            setBackgroundBitmap(bitmap);
            previewFragment.iv.setImageAlpha(255);
            // The temporary files are removed only after decoding, since the picture is then held
            // in memory.
            deleteTempFiles();
            return;
        } else if (resultCode == 96) {
            // 96: the crop screen reported an error
            showToastRes(R.string.str_unknown);

            return;
        } else {

            return;
        }

        // sourceUri is non-null here, because only the camera and gallery branches reach this
        // line.
        cropImage(sourceUri);

    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // On a grant, openCamera is called again to re-check and continue. On a refusal where
        // shouldShowRequestPermissionRationale is false, as Android reports once the user has
        // chosen not to be asked again, a dialog offers to open the app's system settings page.
        if (requestCode == CODE_REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    String title = getString(R.string.permission_apply);
                    String content = getString(R.string.apply_permission_camera);
                    showConfirmDialog(title, content, b -> {
                        if (b) {
                            Uri uri = Uri.parse("package:" + WelrerioLightApplication.getInstance().packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        }
                    });

                }
            }
        } else if (requestCode == 1) {
            // Same handling for storage request code 1, except that a grant leads back to the
            // source menu.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyUserPermissionStore();
            } else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String title = getString(R.string.permission_apply);
                    String content = getString(R.string.apply_permission_store);
                    showConfirmDialog(title, content, b -> {
                        if (b) {
                            Uri uri = Uri.parse("package:" + WelrerioLightApplication.getInstance().packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        }
                    });

                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick({R.id.btn_change, R.id.btn_save})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.btn_change:

                // The change button first secures storage permission, then opens the source menu.
                applyUserPermissionStore();
                break;
            case R.id.btn_save:
                showLoading("");
                // The work runs inside an Observable passed through RxSchedulers.applySchedulers.
                // Its subscriber hides the loading indicator, reports RESULT_OK and closes the
                // screen.
                RxSchedulers.applySchedulers(io.reactivex.Observable.create(e -> {
                    // Stores the image alpha, which is the bar progress plus 50.
                    PrefsManager.getInstance().putInt("BACKGROUND_ALPHA", sbAlpha.getProgress() + 50);
                    // Uses the same tenths conversion as the blur bar: progress 0 gives the
                    // unblurred original, and any other value gives the most recent blurred
                    // result.
                    Bitmap bitmap = previewFragment.getBitmap((float) sb_bitmap.getProgress() / 10);
                    // The picture is first written under a fixed name only so the file can be
                    // hashed. It is then written again with its MD5 as the name, and that MD5 is
                    // stored; PreviewFragment uses this key to load the background.
                    PrefsManager.getInstance().saveBitmap("TempBackground", "png", bitmap,
                            WelrerioLightApplication.getInstance().getPicturesDirectory());
                    File file = new File(WelrerioLightApplication.getInstance().getPicturesDirectory(), "TempBackground.png");

                    String md5 = AesCipher.getFileMd5(file);
                    PrefsManager.getInstance().saveBitmap(md5, "png", bitmap, WelrerioLightApplication.getInstance().getPicturesDirectory());
                    PrefsManager.getInstance().putString("BACKGROUND_MD5", md5);

                    // Removes the fixed-name copy, leaving only the MD5-named file.
                    file.delete();
                    e.onNext(true);
                })).subscribe(aBoolean -> {
                    dismissLoading();
                    setResult(RESULT_OK);
                    finish();
                });

                break;
        }
    }
}
