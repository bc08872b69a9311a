/*
 * Checks the photo section of the driver-info screen. Picking a gallery image shows it in its
 * slot, uploading sends it to the server, and a fresh screen loads it back. Native graphics mode
 * lets Robolectric decode the real PNG, so the shown bitmap's width proves which image is
 * displayed. shownWidth returns -1 when the slot holds no bitmap drawable.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFragmentTest extends AppTestBase {

    private static int shownWidth(Activity activity, int id) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void pickedImageUploadsToItsSlotAndIsShownNextTime() throws Exception {
        // The second seeded driver is used; its upload is expected with businessId 2003.
        logIn("13800000002");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        click(activity, R.id.lyPhotoInfo);

        click(activity, R.id.imgCar);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("car", ".png");
        // A 7 by 5 image is written so that a width of 7 identifies it on screen.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        // Returns the temp file's Uri as the gallery result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(7, shownWidth(activity, R.id.imgCar));

        click(activity, R.id.btnUploadCar);
        waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject image = sServer.state().getJSONArray("images").getJSONObject(0);
        assertEquals("3", image.getString("fileType"));
        assertEquals("2003", image.getString("businessId"));
        // The stored size must equal the file's length in bytes.
        assertEquals(png.length(), image.getLong("size"));
        click(activity, R.id.btnRemoveCar); // a removed pick is not sent again
        click(activity, R.id.btnUploadCar);
        // A fixed wait, since after removal there is no change to wait for.
        Thread.sleep(500);
        assertEquals(image.getString("imageId"), sServer.state().getJSONArray("images").getJSONObject(0).getString("imageId"));

        MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        click(again, R.id.lyPhotoInfo);
        // The new screen must fetch and show the uploaded image, so the width is 7 again.
        waitFor(() -> shownWidth(again, R.id.imgCar) == 7);
    }
}
