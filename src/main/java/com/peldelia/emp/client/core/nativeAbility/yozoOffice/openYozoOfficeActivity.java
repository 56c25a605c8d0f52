/*
 * Opens a file in one of three bundled viewer activities and returns the viewer's outcome to the
 * caller. onCreate parses the params extra as JSON and keeps filePath for the result, then
 * openYozoOffice chooses the PDF viewer, the text viewer or the general document viewer by file
 * extension, passing the full path, edit mode, watermark and copy and screenshot settings. All
 * three are started with request code 997. onActivityResult copies the status, path and page count
 * onto the launching intent and finishes, while the back key finishes with status -1.
 */
package com.peldelia.emp.client.core.nativeAbility.yozoOffice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.ResourceManager;
import com.syrotro.AppFrameActivity;
import com.syrotro.pdf.PDFActivity;
import com.syrotro.vivo.txtreader.TxtMainActivity;

public class openYozoOfficeActivity extends Activity {
    /**
     * Kept as given in params, not resolved, because it is returned to the caller unchanged and
     * checked again in onActivityResult.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String params = getIntent().getStringExtra("params");
        JSONObject jsonObject = JSONObject.parseObject(params);
        this.filePath = jsonObject.getString("filePath");
        openYozoOffice(jsonObject);
    }

    private void openYozoOffice(JSONObject jsonObject) {
        // 打开YOZO office
        if (jsonObject.getString("filePath").toLowerCase().endsWith(".pdf")) {
            Intent openMobViewIntent = new Intent(this, PDFActivity.class);
            openMobViewIntent.putExtra("File_Path", ResourceManager.getResourcePathFromInstallRoot(jsonObject.getString("filePath")));
            // Start_Type is 0 only when openMode is exactly "ReadOnly" (case-sensitive); any other
            // value gives 1.
            openMobViewIntent.putExtra("Start_Type", !jsonObject.getString("openMode").equals("ReadOnly") ? 1 : 0);
            openMobViewIntent.putExtra("WaterMarkText", jsonObject.getString("waterMarkText"));
            openMobViewIntent.putExtra("WaterMarkSize", 50);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, for
            // example "#FF0000" works but an empty string does not.
            openMobViewIntent.putExtra("WaterMarkColor", Color.parseColor(jsonObject.getString("waterMarkColor")));
            // fastjson getBooleanValue returns false for a missing key, so screenshots and copying
            // are forbidden unless params sets them to true.
            openMobViewIntent.putExtra("forbid_screenshot", !jsonObject.getBooleanValue("screenCapture"));
            openMobViewIntent.putExtra("forbid_copyandCut", !jsonObject.getBooleanValue("copyEnable"));
            startActivityForResult(openMobViewIntent, 997);
        } else if (jsonObject.getString("filePath").toLowerCase().endsWith(".txt")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setClass(this, TxtMainActivity.class);
            intent.putExtra("File_Path", ResourceManager.getResourcePathFromInstallRoot(jsonObject.getString("filePath")));
            intent.putExtra("Start_Type", !jsonObject.getString("openMode").equals("ReadOnly") ? 1 : 0);
            intent.putExtra("WaterMarkText", jsonObject.getString("waterMarkText"));
            intent.putExtra("WaterMarkSize", 50);
            intent.putExtra("WaterMarkColor", Color.parseColor(jsonObject.getString("waterMarkColor")));
            intent.putExtra("User_Name", jsonObject.getString("userName"));
            intent.putExtra("forbid_copyandCut", !jsonObject.getBooleanValue("copyEnable"));
            intent.putExtra("forbid_screenshot", !jsonObject.getBooleanValue("screenCapture"));
            startActivityForResult(intent, 997);
        } else {
            final Intent intent = new Intent(this, AppFrameActivity.class);
            // REORDER_TO_FRONT brings an already running AppFrameActivity forward instead of
            // starting a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("File_Path", ResourceManager.getResourcePathFromInstallRoot(jsonObject.getString("filePath")));
            intent.putExtra("Start_Type", !jsonObject.getString("openMode").equals("ReadOnly") ? 1 : 0);
            intent.putExtra("WaterMarkText", jsonObject.getString("waterMarkText"));
            intent.putExtra("WaterMarkSize", 50);
            intent.putExtra("WaterMarkColor", Color.parseColor(jsonObject.getString("waterMarkColor")));
            intent.putExtra("User_Name", jsonObject.getString("userName"));
            intent.putExtra("forbid_copyandCut", !jsonObject.getBooleanValue("copyEnable"));
            intent.putExtra("forbid_screenshot", !jsonObject.getBooleanValue("screenCapture"));
            // Integer.parseInt throws NumberFormatException if reviseStatus is missing or not a
            // whole number.
            intent.putExtra("Revise_Status", Integer.parseInt(jsonObject.getString("reviseStatus")));
            startActivityForResult(intent, 997);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both stay -1 when the request code is not 997 or the viewer's result has no such extras.
        int fileStatus = -1;
        int pageCount = -1;
        if (requestCode == 997) {
            if (data != null) {
                fileStatus = data.getIntExtra("FileStatus", -1);
                pageCount = data.getIntExtra("PageCount", -1);
            } else {
                // When the text viewer returns without data, the result is taken as status 2 with
                // 0 pages; other file types returning without data keep -1.
                if (this.filePath.toLowerCase().endsWith(".txt")) {
                    fileStatus = 2;
                    pageCount = 0;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = getIntent();
        intent.putExtra("fileStatus", fileStatus);
        intent.putExtra("filePath", this.filePath);
        intent.putExtra("pageCount", pageCount);
        // The result code is always 0 (RESULT_CANCELED), so callers must read the outcome from the
        // extras, not the code.
        setResult(0, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            // Only fileStatus is set here, so filePath and pageCount hold whatever the launching
            // intent already carried.
            intent.putExtra("fileStatus", -1);
            setResult(0, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
