/*
 * Connects the game's PaymentSystem interface to a Samsung in-app purchase helper. start or
 * goToPurchaseInstallPage creates the helper and registers this object as its init and item-list
 * listener. It then checks the IAP package and opens the account activity; when that activity
 * returns OK (request 2), the service is bound and IAP is initialized. QueryPrices asks for the
 * configured item group, and onSucceedGetItemList maps Samsung item ids to game product ids and
 * passes the price map to OnLoadPriceComplete. purchase starts request 1, whose result
 * onActivityResult turns into a completion or an error, with Samsung status codes mapped to the
 * game's codes.
 */
package com.ralvanex.acountry.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvanex.acity.R;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.PaymentSystem;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentSystemSamsung_V2 extends PaymentSystem implements SamsungIapHelper.OnInitIapListener, SamsungIapHelper.OnGetItemListListener {
    static final String TAG = PaymentSystemSamsung_V2.class.getSimpleName();

    /**
     * Stays null until installIapPackage creates it; destroy checks for null, but QueryPrices,
     * purchase, isPurchaseAvailable and bindIapService expect start or goToPurchaseInstallPage to
     * have run first.
     */
    SamsungIapHelper mSamsungIapHelper = null;

    /**
     * Maps game product id to the price string shown by the store. While it is non-empty,
     * QueryPrices refuses to query again.
     */
    HashMap<String, String> m_load_prices_result = new HashMap<String, String>();

    /**
     * Passed to SamsungIapHelper.getInstance and never changed in this class.
     */
    private int mIapMode = 0;

    public PaymentSystemSamsung_V2(ACountry activity) {
        super(activity);
    }

    @Override
    public boolean isQueryPricesSupported() {
        return true;
    }

    @Override
    public boolean goToPurchaseInstallPage() {
        // Passing false forces the package check even when the helper already exists, and routes a
        // missing package through onOkInstallIap instead of installIapPackage.
        return installIapPackage(false);
    }

    public void bindIapService() {
        mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
            @Override
            public void onBindIapFinished(int result) {
                // A result of 0 means the service is bound; safeInitIap then runs, and its success
                // is reported through onSucceedInitIap.
                if (result == 0) {
                    //Init Iap Process
                    mSamsungIapHelper.safeInitIap(mActivity);
                } else {
                    Logger.error(TAG + " error bindIapService");
                }
            }
        });
    }

    @Override
    public boolean QueryPrices(String[] elements) {
        Logger.info(TAG + " Starting QueryPrices");

        // Apart from this emptiness check the array is not used; the query always asks for the
        // whole configured item group.
        if (elements == null || elements.length == 0)
            return false;

        if (m_load_prices_result.size() != 0) {
            Logger.error(TAG + " QueryPrices already loaded");
            return false;
        }

        // A false result is only logged, and the method still returns true, so the caller cannot
        // tell whether a new request was started.
        if (!mSamsungIapHelper.safeGetItemList(mActivity, GameConfig.getPlasmaItemGroupID(), 0, 0, "00")) {
            Logger.error(TAG + " QueryPrices already in process");
        }

        return true;
    }

    @Override
    public void onSucceedGetItemList(ArrayList<ItemVO> itemList) {
        // Cleared first so the map holds only this response; if every item lacks a game id it
        // stays empty, and a later QueryPrices may run again.
        m_load_prices_result.clear();

        // An empty list leaves the map empty and skips OnLoadPriceComplete.
        if (itemList.size() > 0) {
            Logger.info(TAG + " query " + itemList.size() + " price succeed");

            for (ItemVO item : itemList) {
                String product_id = GameConfig.getSQItemByPlasma(item.getItemId());

                // Items with no game product id are skipped, so they get no price entry.
                if (product_id.length() == 0) {
                    Logger.error(TAG + " query price error: empty sq id for: " + item.getItemId());

                    continue;
                }

                m_load_prices_result.put(product_id, item.getItemPriceString());
            }

            OnLoadPriceComplete(m_load_prices_result);
        }
    }

    @Override
    public void onErrorGetItemList(int errorCode) {
        Logger.error(TAG + " error loading item list with status: " + printIapStatus(errorCode));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.info(TAG + " onActivityResult");

        switch (requestCode) {
            // Request code 1 is the one purchase passes to startPurchase.
            case 1: { // purchase activity
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    // Defaults to 1, the canceled status. With no extras bundle, an OK result
                    // therefore takes the error path as onPurchaseItemError(null, 1), which
                    // reports an empty product id with code -20.
                    int statusCode = 1;
                    PurchaseVO purchaseVo = null;

                    if (bundle != null) {
                        String name = bundle.getString("THIRD_PARTY_NAME");
                        statusCode = bundle.getInt("STATUS_CODE");
                        String errorString = bundle.getString("ERROR_STRING");
                        String itemId = bundle.getString("ITEM_ID");

                        String msg = "3rdParty Name : " + name + "\nItemId        : " + itemId
                                + "\nStatusCode    : " + statusCode + "\nerrorString   : " + errorString;
                        Logger.info(TAG + " " + msg);

                        purchaseVo = new PurchaseVO(bundle.getString("RESULT_OBJECT"));
                    }

                    // Other result codes, and a null data intent, produce no callback at all.
                    if (Activity.RESULT_OK == resultCode) {
                        if (statusCode == 0) {
                            onPurchaseItemFinished(purchaseVo);
                        } else {
                            onPurchaseItemError(purchaseVo, statusCode);
                        }

                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        onPurchaseItemError(purchaseVo, statusCode);
                    }
                }
                break;
            }
            // Request code 2 is also the code installIapPackage passes to finishActivity before it
            // creates a new helper.
            case 2: { // account authentication activity
                if (Activity.RESULT_OK == resultCode) {
                    mSamsungIapHelper.dismissProgressDialog();

                    // Bind Iap service
                    bindIapService();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mSamsungIapHelper.showIapDialog(mActivity,mActivity.getString(R.string.dlg_title_samsungaccount_authentication),
                            mActivity.getString(R.string.msg_authentication_has_been_cancelled),true,null);
                }
                break;
            }
        }
    }

    private String writeLine(String original, String line) {
        final String separator = " ";

        return original + line + separator;
    }

    /**
     * Appends the pair in quoted form followed by a comma and a space; for example, "{ " with
     * ("a", "b") becomes "{ \"a\": \"b\", ". Values are inserted as they are, with no escaping.
     */
    private String writeProperty(String original, String property, String value) {
        final String separator = " ";

        String strResult = original;
        strResult += "\"" + property + "\": ";
        strResult += "\"" + value + "\",";
        strResult += separator;

        return strResult;
    }

    /**
     * Returns "" for a null or empty Samsung id. Otherwise it returns GameConfig's mapping as it
     * stands, which may be empty (logged).
     */
    private String getSQItemSamsungId(String samsung_product_id) {
        String product_id = "";

        if (samsung_product_id == null || samsung_product_id.length() == 0) {
            Logger.error(TAG + " getSQItemSamsungId fail: samsung item_id is empty");
            return product_id;
        }

        product_id = GameConfig.getSQItemByPlasma(samsung_product_id);

        if (product_id == null || product_id.length() == 0) {
            Logger.error(TAG + " getSQItemSamsungId fail: SQ product_id is empty, samsung id: " + samsung_product_id);
        }

        return product_id;
    }

    public void onPurchaseItemFinished(PurchaseVO purchaseVo) {
        // purchaseVo is non-null when called from onActivityResult, because statusCode becomes 0
        // only after the bundle that also creates purchaseVo has been read.
        String sq_product_id = getSQItemSamsungId(purchaseVo.getItemId());

        Logger.info(TAG + " purchase finished success, SQ product_id: " + sq_product_id + ", samsung item id: " + purchaseVo.getItemId()
                + ", payment id: " + purchaseVo.getPaymentId() + ", purchase id: " + purchaseVo.getPurchaseId());

        // Builds a JSON-like string. The last property keeps its trailing comma before the closing
        // brace, e.g. "{ \"product_id\": \"x\", ... \"verify_url\": \"u\", } ".
        String transaction_details = "";

        transaction_details = writeLine(transaction_details, "{");
        transaction_details = writeProperty(transaction_details, "product_id", sq_product_id);
        transaction_details = writeProperty(transaction_details, "item_id", purchaseVo.getItemId());
        transaction_details = writeProperty(transaction_details, "purchase_id", purchaseVo.getPurchaseId());
        transaction_details = writeProperty(transaction_details, "verify_url", purchaseVo.getVerifyUrl());
        transaction_details = writeLine(transaction_details, "}");

        Logger.info(TAG + " transaction details: " + transaction_details);

        onPurchaseComplete(sq_product_id, transaction_details);
    }

    public void onPurchaseItemError(PurchaseVO purchaseVo, int statusCode) {
        // Stays empty when no bundle came back, so the error is reported without a product id.
        String sq_product_id = "";

        if (purchaseVo != null) {
            sq_product_id = getSQItemSamsungId(purchaseVo.getItemId());

            Logger.info(TAG + " purchase finished fail"
                    + " with status: " + printIapStatus(statusCode)
                    + ", SQ product_id: " + sq_product_id
                    + ", samsung item id: " + purchaseVo.getItemId()
                    + ", payment id: " + purchaseVo.getPaymentId()
                    + ", purchase id: " + purchaseVo.getPurchaseId()
            );
        }

        int purchase_error_code = getSQPurchaseStatus(statusCode);

        onPurchaseError(sq_product_id, purchase_error_code);
    }

    /**
     * Gives a readable name for logging; codes outside the known set come back as their decimal
     * text, e.g. -1007 gives "-1007".
     */
    public String printIapStatus(int statusCode) {
        String msg = "IAP_ERROR_NONE";

        if (1 == statusCode)
        {
            msg = "IAP_PAYMENT_IS_CANCELED";
        } else {

            if (-1000 == statusCode) {
                msg = "IAP_ERROR_INITIALIZATION";
            } else if (-1001 == statusCode) {
                msg = "IAP_ERROR_NEED_APP_UPGRADE";
            } else if (-1002 == statusCode) {
                msg = "IAP_ERROR_COMMON";
            } else if (-1003 == statusCode) {
                msg = "IAP_ERROR_ALREADY_PURCHASED";
            } else if (-1004 == statusCode) {
                msg = "IAP_ERROR_WHILE_RUNNING";
            } else if (-1005 == statusCode) {
                msg = "IAP_ERROR_PRODUCT_DOES_NOT_EXIST";
            } else if (-1006 == statusCode) {
                msg = "IAP_ERROR_CONFIRM_INBOX";
            } else if (0 == statusCode) {
                msg = "IAP_ERROR_NONE";
            } else {
                msg = String.valueOf(statusCode);
            }

        }

        return msg;
    }

    /**
     * Every branch assigns a value, so the initial -12 is never returned as-is. Examples: 1 gives
     * -20, -1003 gives -4, -1004 gives -12, and any unlisted code such as 5 gives -1.
     */
    public static int getSQPurchaseStatus(int status) {
        int purchase_status_code = -12;//default error code - unsupported device

        if (1 == status) {
            purchase_status_code = -20;//canceled by user
        } else {

            if (-1000 == status) {
                purchase_status_code = -15;//unknown or not ready state
            } else if (-1001 == status) {
                purchase_status_code = -10;//file not installed or low level of dependent service
            } else if (-1002 == status) {
                purchase_status_code = -12;//unsupported device
            } else if (-1003 == status) {
                purchase_status_code = -4;//already subscribed
            } else if (-1004 == status) {
                purchase_status_code = -12;//unsupported device
            } else if (-1005 == status) {
                purchase_status_code = -14;//invalid or nonexistent product
            } else if (-1006 == status) {
                purchase_status_code = -1;//unhandled
            } else if (0 == status) {
                purchase_status_code = 0;//success!
            } else {
                purchase_status_code = -1;//unhandled
            }

        }

        return purchase_status_code;
    }

    @Override
    public int getPaymentSystem() {
        return 1;
    }

    @Override
    public int isPurchaseAvailable() {
        // Reports -15 until the helper marks initialization complete, which is the same code
        // getSQPurchaseStatus uses for -1000.
        if (!mSamsungIapHelper.isInitComplete()) {
            return -15;  //unknown or not ready state
        }

        return 0;
    }

    @Override
    public boolean start() {
        return installIapPackage(true);
    }

    private boolean installIapPackage(boolean is_start) {
        Logger.info(TAG + " start setup");

        boolean is_ok = true;

        // With an existing helper, start only logs and returns true; goToPurchaseInstallPage
        // always falls through to the package checks.
        if (mSamsungIapHelper != null && is_start) {
            Logger.info(TAG + " Samsung IAP helper already created, skip creating");
        } else {

            if (mSamsungIapHelper == null) {
                Logger.info(TAG + " Samsung IAP helper initialization");
                // Finishes any activity started earlier with request code 2 before the new helper
                // replaces the old one.
                mActivity.finishActivity(2);

                mSamsungIapHelper = SamsungIapHelper.getInstance(mActivity, mIapMode);
                mSamsungIapHelper.setOnInitIapListener(this);
                mSamsungIapHelper.setOnGetItemListListener(this);
            }

            // An installed, valid package leads to the account activity; an installed but invalid
            // one shows a dialog and makes the method return false. A missing package still
            // returns true.
            if (mSamsungIapHelper.isInstalledIapPackage(mActivity)) {
                if (mSamsungIapHelper.isValidIapPackage(mActivity)) {
                    mSamsungIapHelper.showProgressDialog(mActivity);
                    mSamsungIapHelper.startAccountActivity(mActivity);
                } else {
                    is_ok = false;
                    mSamsungIapHelper.showIapDialog(mActivity,
                            mActivity.getString(R.string.in_app_purchase),
                            mActivity.getString(R.string.invalid_iap_package),
                            true,
                            null);
                }
            } else {
                if (is_start) {
                    mSamsungIapHelper.installIapPackage(mActivity);
                } else {
                    // package is not installed - let the helper handle it as a confirmed install
                    mSamsungIapHelper.onOkInstallIap();
                }
            }

        }

        return is_ok;
    }

    @Override
    public void stop() {
        // Only logs; the helper is released in destroy, not here.
        Logger.info(TAG + " stop");
    }


    @Override
    public void onSucceedInitIap() {
        Logger.info(TAG + " init IAP success");
    }

    @Override
    public void onUiCreated() {
        Logger.info(TAG + " ui created");
    }

    @Override
    public boolean purchase(String product_id) {
        String plasma_item_id = GameConfig.getPlasmaItemBySQ(product_id);
        String plasma_group_id = GameConfig.getPlasmaItemGroupID();

        // Products without a Samsung item id, or a missing group id, return false before any
        // purchase UI starts.
        if (plasma_item_id == null || plasma_item_id.length() == 0) {
            Logger.error(TAG + " unable to start purchase for SQ product_id: " + product_id + " (unable to locate plasma item_id)");
            return false;
        }

        if (plasma_group_id == null || plasma_group_id.length() == 0) {
            Logger.error(TAG + " unable to start purchase for SQ product_id: " + product_id + " (unable to locate group id)");
            return false;
        }

        Logger.info(" start purchase for SQ product_id: " + product_id + " (plasma item_id: " + plasma_item_id + ") group id: " + plasma_group_id);

        // Request code 1 makes the result arrive in the purchase case of onActivityResult.
        mSamsungIapHelper.startPurchase(mActivity, 1, plasma_group_id, plasma_item_id);

        return true;
    }

    @Override
    public void destroy() {
        if (mSamsungIapHelper != null) {
            // Any running helper task is stopped before dispose releases the helper.
            mSamsungIapHelper.stopRunningTask();
            mSamsungIapHelper.dispose();
        }
    }
}
