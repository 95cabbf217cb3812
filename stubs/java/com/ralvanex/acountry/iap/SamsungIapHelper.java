/*
 * Stand-in for SamsungIapHelper, the helper of Samsung's in-app purchase SDK (version 2) that talks
 * to the Samsung IAP package (com.sec.android.iap). It answers from that package as the device has
 * it installed (a test installs it through the package manager; a valid one is signed) and from
 * the store's item lists, which a test fills with putItemList. The account and purchase screens
 * are the IAP package's activities: their results come back through the activity's
 * onActivityResult, so nothing is paid here.
 */
package com.ralvanex.acountry.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SamsungIapHelper {
    private static final String TAG = "SamsungIAP";
    private static final String IAP_PACKAGE_NAME = "com.sec.android.iap";
    private static final int IAP_ERROR_INITIALIZATION = -1000;
    private static final int IAP_ERROR_COMMON = -1002;
    private static final HashMap<String, ArrayList<ItemVO>> itemLists = new HashMap<String, ArrayList<ItemVO>>();
    private static SamsungIapHelper instance = null;

    public interface OnInitIapListener {
        void onSucceedInitIap();
    }

    public interface OnGetItemListListener {
        void onSucceedGetItemList(ArrayList<ItemVO> itemList);

        void onErrorGetItemList(int errorCode);
    }

    public interface OnIapBindListener {
        void onBindIapFinished(int result);
    }

    /** The store's side, set by a test: the items on sale in a group. */
    public static void putItemList(String groupId, ArrayList<ItemVO> items) {
        itemLists.put(groupId, items);
    }

    public static SamsungIapHelper getInstance(Context context, int mode) {
        Log.i(TAG, "getInstance mode=" + mode);
        if (instance == null) {
            instance = new SamsungIapHelper();
        }
        instance.context = context;
        return instance;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private OnInitIapListener initListener;
    private OnGetItemListListener itemListListener;
    private ProgressDialog progress = null;
    private Runnable itemListTask = null;
    private boolean bound = false;
    private boolean initComplete = false;

    public void setOnInitIapListener(OnInitIapListener listener) {
        initListener = listener;
    }

    public void setOnGetItemListListener(OnGetItemListListener listener) {
        itemListListener = listener;
    }

    public boolean isInstalledIapPackage(Context ctx) {
        try {
            ctx.getPackageManager().getApplicationInfo(IAP_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isValidIapPackage(Context ctx) {
        try {
            // Any signature passes this check, unlike Samsung's helper, which compares the
            // package's signature with Samsung's own.
            PackageInfo info = ctx.getPackageManager().getPackageInfo(IAP_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            return info.signatures != null && info.signatures.length > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks to install the IAP package; OK opens its page in Samsung Apps. */
    public void installIapPackage(Activity activity) {
        showIapDialog(activity, "Samsung In-App Purchase", "Install Samsung In-App Purchase?", false, new Runnable() {
            @Override
            public void run() {
                onOkInstallIap();
            }
        });
    }

    public void onOkInstallIap() {
        Log.i(TAG, "open Samsung Apps page of " + IAP_PACKAGE_NAME);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + IAP_PACKAGE_NAME))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void showIapDialog(final Activity activity, String title, String message, final boolean finishActivity, final Runnable onOk) {
        Log.i(TAG, "dialog: " + title + ": " + message);
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) {
                            onOk.run();
                        }
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                }).show();
    }

    public void showProgressDialog(Activity activity) {
        progress = ProgressDialog.show(activity, "", "Waiting...", true);
    }

    public void dismissProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }

    /** The Samsung account screen; its result comes back with request code 2. */
    public void startAccountActivity(Activity activity) {
        Log.i(TAG, "startAccountActivity");
        activity.startActivityForResult(new Intent().setComponent(
                new ComponentName(IAP_PACKAGE_NAME, IAP_PACKAGE_NAME + ".activity.AccountActivity")), 2);
    }

    /**
     * No service is bound here. The result only says whether the IAP package is installed, and it
     * comes back at once, unlike Samsung's helper, which binds the IAP service and answers once it
     * connects.
     */
    public void bindIapService(OnIapBindListener listener) {
        bound = isInstalledIapPackage(context);
        Log.i(TAG, "bindIapService bound=" + bound);
        listener.onBindIapFinished(bound ? 0 : IAP_ERROR_INITIALIZATION);
    }

    /**
     * Init succeeds exactly when the bind did, unlike Samsung's helper, which asks the bound IAP
     * service to initialize.
     */
    public void safeInitIap(Activity activity) {
        Log.i(TAG, "initIap bound=" + bound);
        initComplete = bound;
        if (initComplete && initListener != null) {
            initListener.onSucceedInitIap();
        }
    }

    public boolean isInitComplete() {
        return initComplete;
    }

    /** Answers later with the group's whole list; false while a list is still on its way. */
    public boolean safeGetItemList(Activity activity, final String groupId, int start, int end, String itemType) {
        Log.i(TAG, "getItemList group=" + groupId + " start=" + start + " end=" + end + " type=" + itemType);
        if (itemListTask != null) {
            return false;
        }
        itemListTask = new Runnable() {
            @Override
            public void run() {
                itemListTask = null;
                ArrayList<ItemVO> items = itemLists.get(groupId);
                if (!initComplete) {
                    itemListListener.onErrorGetItemList(IAP_ERROR_INITIALIZATION);
                } else if (items == null) {
                    itemListListener.onErrorGetItemList(IAP_ERROR_COMMON);
                } else {
                    itemListListener.onSucceedGetItemList(new ArrayList<ItemVO>(items));
                }
            }
        };
        main.post(itemListTask);
        return true;
    }

    public void startPurchase(Activity activity, int requestCode, String groupId, String itemId) {
        Log.i(TAG, "startPurchase group=" + groupId + " item=" + itemId);
        activity.startActivityForResult(new Intent()
                .setComponent(new ComponentName(IAP_PACKAGE_NAME, IAP_PACKAGE_NAME + ".activity.PaymentActivity"))
                .putExtra("THIRD_PARTY_NAME", activity.getPackageName())
                .putExtra("ITEM_GROUP_ID", groupId).putExtra("ITEM_ID", itemId), requestCode);
    }

    public void stopRunningTask() {
        if (itemListTask != null) {
            main.removeCallbacks(itemListTask);
            itemListTask = null;
        }
    }

    /**
     * Nothing is unbound here, since bindIapService bound no service.
     */
    public void dispose() {
        Log.i(TAG, "dispose");
        stopRunningTask();
        dismissProgressDialog();
        instance = null;
    }
}
