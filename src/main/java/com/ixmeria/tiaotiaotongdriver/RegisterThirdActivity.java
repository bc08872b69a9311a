/*
 * Third registration page: lets the driver pick and upload six certificate and vehicle photos. Six
 * parallel lists hold each slot's image, button row, upload button and remove button at the same
 * index. That index is stored as each view's tag and drives every action. Tapping an image opens
 * the gallery with request code index + 1. onActivityResult maps the code back, keeps the picked
 * Uri in mMapUri and previews it; upload sends that Uri's file, and remove drops it. If OwnerInfo
 * reports the certificate as passed, the button rows are hidden and the images disabled, so
 * nothing can be picked.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.http.FileUploader;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegisterThirdActivity extends Activity {

    private List<ImageView> mListImageView;
    private List<LinearLayout> mListLayout;
    private List<Button> mListUploadButton;
    private List<Button> mListRemoveButton;
    /**
     * Picked image per slot index; a slot without an entry has nothing to upload.
     */
    private Map<Integer, Uri> mMapUri;
    private ProgressDialog mProgressDialog;

    /**
     * The fileType value sent for each slot, by the same index as the view lists.
     */
    private static final String[] FILE_TYPE = {"1", "2", "3", "4", "5", "6"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_third);

        init();
    }

    private void init() {
        mListImageView = new ArrayList<>();
        mListLayout = new ArrayList<>();
        mListUploadButton = new ArrayList<>();
        mListRemoveButton = new ArrayList<>();
        mMapUri = new HashMap<>();

        // Insertion order sets the slot index shared by all four lists and FILE_TYPE, so a new
        // slot must go in the same position in each.
        mListImageView.add((ImageView) findViewById(R.id.imgIdFront));
        mListImageView.add((ImageView) findViewById(R.id.imgIdBack));
        mListImageView.add((ImageView) findViewById(R.id.imgCar));
        mListImageView.add((ImageView) findViewById(R.id.imgDriverId));
        mListImageView.add((ImageView) findViewById(R.id.imgCarId));
        mListImageView.add((ImageView) findViewById(R.id.imgTransportLicense));

        mListLayout.add((LinearLayout) findViewById(R.id.lyIdFront));
        mListLayout.add((LinearLayout) findViewById(R.id.lyIdBack));
        mListLayout.add((LinearLayout) findViewById(R.id.lyCar));
        mListLayout.add((LinearLayout) findViewById(R.id.lyDriverId));
        mListLayout.add((LinearLayout) findViewById(R.id.lyCarId));
        mListLayout.add((LinearLayout) findViewById(R.id.lyLicense));

        mListUploadButton.add((Button) findViewById(R.id.btnUploadIdFront));
        mListUploadButton.add((Button) findViewById(R.id.btnUploadIdBack));
        mListUploadButton.add((Button) findViewById(R.id.btnUploadCar));
        mListUploadButton.add((Button) findViewById(R.id.btnUploadDriverId));
        mListUploadButton.add((Button) findViewById(R.id.btnUploadCarId));
        mListUploadButton.add((Button) findViewById(R.id.btnUploadLicense));

        mListRemoveButton.add((Button) findViewById(R.id.btnRemoveIdFront));
        mListRemoveButton.add((Button) findViewById(R.id.btnRemoveIdBack));
        mListRemoveButton.add((Button) findViewById(R.id.btnRemoveCar));
        mListRemoveButton.add((Button) findViewById(R.id.btnRemoveDriverId));
        mListRemoveButton.add((Button) findViewById(R.id.btnRemoveCarId));
        mListRemoveButton.add((Button) findViewById(R.id.btnRemoveLicense));

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // Decided once, at creation; a status change while the page is open does not change the
        // views.
        if (ownerInfo.isCertificatePassed()) {
            // 已经通过审核，无法上传
            for (LinearLayout layout : mListLayout) {
                layout.setVisibility(View.GONE);
            }

            for (ImageView iv : mListImageView) {
                iv.setEnabled(false);
            }

        } else {
            for (LinearLayout layout : mListLayout) {
                layout.setVisibility(View.VISIBLE);
            }

            for (ImageView view : mListImageView) {
                view.setEnabled(true);
            }
        }

        handleClick();
    }

    private void handleSelectPhoto(int nIndex) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        // Request codes 1 to 6 stand for slots 0 to 5, the only range onActivityResult accepts.
        startActivityForResult(i, nIndex + 1);
    }

    private void handleUpload(int nIndex) {
        uploadImage(nIndex);
    }

    private void handleRemove(int nIndex) {
        // mMapUri is a Map, so nIndex is boxed to a key, and removing a slot with no entry does
        // nothing. The preview goes back to the placeholder either way.
        mMapUri.remove(nIndex);
        mListImageView.get(nIndex).setImageResource(R.drawable.img_idcard_box);
    }

    private void handleClick() {
        for (int i = 0 ; i < mListImageView.size(); ++i) {
            // The tag carries the slot index into the listener; the (int) cast unboxes it.
            mListImageView.get(i).setTag(i);
            mListImageView.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSelectPhoto((int) v.getTag());
                }
            });
        }

        for (int i = 0 ; i < mListUploadButton.size(); ++i) {
            mListUploadButton.get(i).setTag(i);
            mListUploadButton.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleUpload((int) v.getTag());
                }
            });
        }

        for (int i = 0 ; i < mListRemoveButton.size(); ++i) {
            mListRemoveButton.get(i).setTag(i);
            mListRemoveButton.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRemove((int) v.getTag());
                }
            });
        }
    }

    private void uploadImage(int nIndex) {
        Uri uri = mMapUri.get(nIndex);
        // A slot with no picked image uploads nothing and shows no message.
        if (uri != null) {
            // 获取文件路径
            String szPath = FileUploader.getInstance().getRealPathFromURI(this, uri);
            File file = new File(szPath);

            // 参数设置
            OwnerInfo ownerInfo = OwnerInfo.getInstance();
            Map<String, String> params = new HashMap<>();
            params.put("file", file.getAbsolutePath());
            params.put("fileBusinessType", "vehicleImage");
            // For example, slot 2 sends FILE_TYPE[2], which is 3.
            params.put("fileType", FILE_TYPE[nIndex]);
            // vehicleId was stored by RegisterSecondActivity when registration succeeded, so each
            // upload is tied to that vehicle.
            params.put("businessId", ownerInfo.getVehicleId());

            // 显示progress，阻止点击
            mProgressDialog = ProgressDialog.show(this, "", "正在上传图片...", true);

            // 在这里根据选取的图片访问上传服务器
            FileUploader.getInstance().requestPost(file, Constants.IMAGE_UPLOAD_URL, params, new RequestResult() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    mProgressDialog.dismiss();
                    Toast.makeText(RegisterThirdActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String szValue) {
                    mProgressDialog.dismiss();
                    Toast.makeText(RegisterThirdActivity.this, szValue, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the six picker codes are handled. A cancelled pick, or one with no data, changes
        // nothing, so the previous image stays.
        if (requestCode >= 1 && requestCode <= 6) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Reverses the +1 from handleSelectPhoto; for example, code 3 is slot 2,
                    // imgCar.
                    int nIndex = requestCode - 1;
                    Uri uri = data.getData();
                    mMapUri.put(nIndex, uri);
                    ImageView imageView = mListImageView.get(nIndex);
                    imageView.setImageURI(uri);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
