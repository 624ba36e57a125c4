/*
 * Lets the user pick, change or clear a custom user image, and wires the persistent-notification
 * toggle to resetHUD(true). A click on custom_userimage first checks SAOSettings.isPro; when no
 * icon is stored yet under PlayerOrb.USER_IMAGE it goes straight to the system image picker, and
 * otherwise it shows a Clear/Change dialog. The picker's result arrives in onActivityResult. There
 * the image is decoded, scaled down to fit a shortcut_size square, and stored with
 * AppIcon.persistDrawable under the same PlayerOrb.USER_IMAGE key that the click handler checks.
 */
package com.dalmefen.saolauncher.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.orb.PlayerOrb;
import com.dalmefen.saolauncher.orb.app.AppIcon;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps track of miscellaneous prefs
 */
public class MiscellaneousPreferencesFragment extends HUDResetFragment {
    /**
     * Both picker launches pass this code, and onActivityResult matches on it together with
     * RESULT_OK before touching the returned data.
     */
    private static final int IMAGE_REQUEST_CODE = 1001;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_miscellaneous_preferences);

        {
            Preference toggle = findPreference("show_persistent_notification");
            if (toggle != null) {
                toggle.setOnPreferenceChangeListener(resetHUD(true));
            }
        }

        {
            Preference toggle = findPreference("custom_userimage");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(preference -> {
                    if (SAOSettings.isPro(getActivity())) {
                        // A null icon is what separates "nothing set yet" from "already set", so
                        // the Clear button is offered only when there is something to clear.
                        if (AppIcon.getIcon(getActivity(), PlayerOrb.USER_IMAGE) == null) {
                            // The user hasn't set an image yet. Let's jump right to choosing one
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        } else {
                            // The user has already set an image
                            AlertDialog.Builder menu = new AlertDialog.Builder(getActivity());
                            menu.setNegativeButton(R.string.preferences_option_clear, (dialog, which) -> {
                                // Clear the drawable
                                AppIcon.clearDrawable(getActivity(), PlayerOrb.USER_IMAGE);
                            });
                            menu.setPositiveButton(R.string.preferences_option_change, (dialog, which) -> {
                                // Choose a new drawable
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                            });
                            menu.create().show();
                        }
                    } else {
                        // Not upgraded. Let the user know it's a special upgrade-only feature
                        Toast.makeText(getActivity(), R.string.feature_locked, Toast.LENGTH_LONG).show();
                    }
                    // The click counts as handled on every branch, including the locked-feature
                    // toast.
                    return true;
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Try-with-resources closes the stream on success and on failure. A failure to open
            // the URI is an IOException and lands in the same catch as a failed decode.
            try (InputStream imageStream = getContext().getContentResolver().openInputStream(data.getData())) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                int iconSize = (int) getResources().getDimension(R.dimen.shortcut_size);
                // A full decode also fills bitmapOptions.outWidth/outHeight with the image's size,
                // and the scaling below reads them.
                Bitmap originalImage = BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
                if (originalImage == null) {
                    // decodeStream returns null for data it cannot read. Turning that into an
                    // IOException sends it to the error toast instead of createScaledBitmap.
                    throw new IOException("The image could not be decoded");
                }

                // Resize the image, if necessary
                float scaledWidth = bitmapOptions.outWidth;
                float scaledHeight = bitmapOptions.outHeight;
                // Float division keeps the aspect ratio. With iconSize 96 and a 400x200 image, the
                // width clamps to 96 and the height becomes 96/400*200 = 48, so the result is
                // 96x48.
                if (scaledWidth > iconSize) {
                    scaledHeight = (iconSize / scaledWidth) * scaledHeight;
                    scaledWidth = iconSize;
                }
                // This second pass catches tall images. For 100x1000 the width check is skipped,
                // then the width becomes 96/1000*100 = 9.6 and the height 96, which truncates to
                // 9x96.
                if (scaledHeight > iconSize) {
                    scaledWidth = (iconSize / scaledHeight) * scaledWidth;
                    scaledHeight = iconSize;
                }
                // A zero width or height here falls back to a square of iconSize.
                if (scaledWidth == 0 || scaledHeight == 0) {
                    scaledWidth = scaledHeight = iconSize;
                }
                // With filter set to false the bitmap is resampled without bilinear filtering.
                Bitmap scaledImage = Bitmap.createScaledBitmap(originalImage, (int) scaledWidth, (int) scaledHeight, false);
                AppIcon.persistDrawable(getContext(), PlayerOrb.USER_IMAGE, new BitmapDrawable(getContext().getResources(), scaledImage));
            } catch (IOException e){
                e.printStackTrace();
                Toast.makeText(getContext(), R.string.error_user_image, Toast.LENGTH_LONG).show();
            }
        }
        // Every result, matched or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
