/*
 * Shows six photo slots, loads any photos already stored on the server into them, and lets the
 * user pick, upload or clear a photo per slot. The four view lists, mMapUri and FILE_TYPE are all
 * indexed by slot, 0 to 5, and that index ties the parts together. Tapping a slot's image opens
 * the system picker with request code index + 1. onActivityResult stores the returned Uri in
 * mMapUri and previews it. The upload button then sends that file through FileUploader with the
 * slot's file type. Clicks are wired only when the owner's certificate has not passed.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.http.FileUploader;
import com.ixmeria.tiaotiaotongdriver.http.PhotoRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestManager;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFragment extends Fragment {
    /**
     * These four lists run in parallel: init fills each in the same slot order, so index i in
     * every list, and FILE_TYPE[i], refer to the same slot.
     */
    private List<ImageView> mListImageView;
    private List<LinearLayout> mListLayout;
    private List<Button> mListUploadButton;
    private List<Button> mListRemoveButton;

    /**
     * Holds the picked photo per slot index. onActivityResult writes it and uploadImage reads it,
     * so a slot with no entry uploads nothing.
     */
    private Map<Integer, Uri> mMapUri;

    /**
     * Holds the dialog of the latest upload; each upload callback dismisses whatever this field
     * holds when it runs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Slot i is sent as FILE_TYPE[i], the slot index plus one as a string, so slot 0 is "1" and
     * slot 5 is "6".
     */
    private static final String[] FILE_TYPE = new String[]{"1", "2", "3", "4", "5", "6"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_photo, container, false);
        init(vw);

        return vw;
    }

    /**
     * The lists must be filled before onDataRequest runs, because its loop bound and slot lookup
     * come from mListImageView.
     */
    private void init(View vw) {
        mListImageView = new ArrayList<>();
        mListLayout = new ArrayList<>();
        mListUploadButton = new ArrayList<>();
        mListRemoveButton = new ArrayList<>();
        mMapUri = new HashMap<>();

        mListImageView.add((ImageView) vw.findViewById(R.id.imgIdFront));
        mListImageView.add((ImageView) vw.findViewById(R.id.imgIdBack));
        mListImageView.add((ImageView) vw.findViewById(R.id.imgCar));
        mListImageView.add((ImageView) vw.findViewById(R.id.imgDriverId));
        mListImageView.add((ImageView) vw.findViewById(R.id.imgCarId));
        mListImageView.add((ImageView) vw.findViewById(R.id.imgTransportLicense));

        mListLayout.add((LinearLayout) vw.findViewById(R.id.lyIdFront));
        mListLayout.add((LinearLayout) vw.findViewById(R.id.lyIdBack));
        mListLayout.add((LinearLayout) vw.findViewById(R.id.lyCar));
        mListLayout.add((LinearLayout) vw.findViewById(R.id.lyDriverId));
        mListLayout.add((LinearLayout) vw.findViewById(R.id.lyCarId));
        mListLayout.add((LinearLayout) vw.findViewById(R.id.lyLicense));

        mListUploadButton.add((Button) vw.findViewById(R.id.btnUploadIdFront));
        mListUploadButton.add((Button) vw.findViewById(R.id.btnUploadIdBack));
        mListUploadButton.add((Button) vw.findViewById(R.id.btnUploadCar));
        mListUploadButton.add((Button) vw.findViewById(R.id.btnUploadDriverId));
        mListUploadButton.add((Button) vw.findViewById(R.id.btnUploadCarId));
        mListUploadButton.add((Button) vw.findViewById(R.id.btnUploadLicense));

        mListRemoveButton.add((Button) vw.findViewById(R.id.btnRemoveIdFront));
        mListRemoveButton.add((Button) vw.findViewById(R.id.btnRemoveIdBack));
        mListRemoveButton.add((Button) vw.findViewById(R.id.btnRemoveCar));
        mListRemoveButton.add((Button) vw.findViewById(R.id.btnRemoveDriverId));
        mListRemoveButton.add((Button) vw.findViewById(R.id.btnRemoveCarId));
        mListRemoveButton.add((Button) vw.findViewById(R.id.btnRemoveLicense));

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // In the passed case no click handlers are attached, so the slots only display the
        // server's photos.
        if (ownerInfo.isCertificatePassed()) {
            for (LinearLayout layout : mListLayout) {
                layout.setVisibility(View.GONE);
            }
        } else {
            for (LinearLayout layout : mListLayout) {
                layout.setVisibility(View.VISIBLE);
            }
            handleClick();
        }

        onDataRequest();
    }

    /**
     * Downloads the bitmap at szUrl and puts it in the given view. Passing 0 for both maximum
     * sizes asks Volley not to scale it, and any failure shows a generic toast.
     */
    private void onImageRequest(String szUrl, final ImageView imageView) {
        ImageRequest request = new ImageRequest(szUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
            }
        });

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Sends a GET with no parameters, then walks the keys "1" to "6" of the response's "content"
     * object. Each photo's slot comes from its own fileType, not from its key. For example, key
     * "2" with fileType 4 goes to slot 3, and a fileType of 0 or less is clamped to slot 0.
     */
    private void onDataRequest() {
        PhotoRequest request = new PhotoRequest();

        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject content = jsonObject.getJSONObject("content");
                    for (int i = 0; i < mListImageView.size(); i++) {
                        String szKey = Integer.toString(i + 1);
                        // isNull is true for a missing key or a JSON null, so slots without a
                        // stored photo keep their current image.
                        if (!content.isNull(szKey)) {
                            JSONObject data = content.getJSONObject(szKey);
                            int nFileType = data.getInt("fileType");
                            String szUrl = data.getString("httpPath");
                            int nIndex = Math.max(0, nFileType - 1);
                            ImageView iv = mListImageView.get(nIndex);
                            onImageRequest(szUrl, iv);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Using request code nIndex + 1 maps slot 0 to code 1 and slot 5 to code 6; onActivityResult
     * accepts only that range and subtracts 1.
     */
    private void handleSelectPhoto(int nIndex) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, nIndex + 1);
    }

    private void handleUpload(int nIndex) {
        uploadImage(nIndex);
    }

    /**
     * Resets the picture and forgets the pick, so a later upload for this slot sends nothing
     * until a new photo is picked.
     */
    private void handleRemove(int nIndex) {
        // Map.remove on a slot that was never picked does nothing, so removing twice is harmless.
        mMapUri.remove(nIndex);
        ImageView imageView = mListImageView.get(nIndex);
        imageView.setImageResource(R.drawable.img_idcard_box);
    }

    /**
     * Each view's tag stores its slot index and the listener reads it back from the clicked view.
     * This lets one listener body serve every slot even though the shared loop variable cannot be
     * captured.
     */
    private void handleClick() {
        int nIndex = 0;
        for (nIndex = 0; nIndex < mListImageView.size(); nIndex++) {
            mListImageView.get(nIndex).setTag(Integer.valueOf(nIndex));
            mListImageView.get(nIndex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int nIndex = (Integer) view.getTag();
                    handleSelectPhoto(nIndex);
                }
            });
        }

        for (nIndex = 0; nIndex < mListUploadButton.size(); nIndex++) {
            mListUploadButton.get(nIndex).setTag(Integer.valueOf(nIndex));
            mListUploadButton.get(nIndex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int nIndex = (Integer) view.getTag();
                    handleUpload(nIndex);
                }
            });
        }

        for (nIndex = 0; nIndex < mListRemoveButton.size(); nIndex++) {
            mListRemoveButton.get(nIndex).setTag(Integer.valueOf(nIndex));
            mListRemoveButton.get(nIndex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int nIndex = (Integer) view.getTag();
                    handleRemove(nIndex);
                }
            });
        }
    }

    /**
     * Does nothing when the slot has no picked photo. Otherwise it resolves the Uri to a file path
     * and posts that file with the slot's file type and the owner's vehicle id as businessId.
     */
    private void uploadImage(int nIndex) {
        Uri uri = mMapUri.get(nIndex);
        if (uri != null) {
            String szPath = FileUploader.getInstance().getRealPathFromURI(getActivity(), uri);
            File file = new File(szPath);

            OwnerInfo ownerInfo = OwnerInfo.getInstance();
            Map<String, String> params = new HashMap<>();
            params.put("file", file.getAbsolutePath());
            params.put("fileBusinessType", "vehicleImage");
            params.put("fileType", FILE_TYPE[nIndex]);
            params.put("businessId", ownerInfo.getVehicleId());

            // The dialog is indeterminate and stays up until the success or the failure callback
            // dismisses it.
            mProgressDialog = ProgressDialog.show(getActivity(), "", "正在上传图片...", true);

            FileUploader.getInstance().requestPost(file, Constants.IMAGE_UPLOAD_URL, params, new RequestResult() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "图片上传成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String szValue) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes from handleSelectPhoto are handled. A cancelled pick or one with no data
        // leaves the slot's previous pick and preview unchanged.
        if (requestCode >= 1 && requestCode <= 6) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int nIndex = requestCode - 1;
                Uri uri = data.getData();
                // A new pick replaces the slot's earlier one, and nothing is uploaded until the
                // slot's upload button is pressed.
                mMapUri.put(nIndex, uri);

                ImageView imageView = mListImageView.get(nIndex);
                imageView.setImageURI(uri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
