/*
 * Sends formatted print jobs to a cloud printing HTTP service and turns the service's JSON reply
 * into a toast on the calling screen. Each print method reads the configured device number and
 * printer model, asks a layout helper for the message text, posts it through sendMsgToLabel or
 * sendMsgToReceipt, then switches on the reply's numeric code. Those senders sign the request with
 * an MD5 of merchant number, device, timestamp and API key, hand the multipart POST to a worker
 * thread, and block on a CountDownLatch until it finishes. sendPost and sendGet are the plain
 * HttpURLConnection helpers underneath, returning the whole response body as one string.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.BaseActivity;
import com.ralvivia.salefood.simple.model.BorrowMoney;
import com.ralvivia.salefood.simple.model.BorrowRepayment;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.CollectionDocument;
import com.ralvivia.salefood.simple.model.FundsTransfer;
import com.ralvivia.salefood.simple.model.LendMoney;
import com.ralvivia.salefood.simple.model.LendRepayment;
import com.ralvivia.salefood.simple.model.OtherPayment;
import com.ralvivia.salefood.simple.model.OtherReceivables;
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.PurchaseOrderSettle;
import com.ralvivia.salefood.simple.model.Settle;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StockVegetables;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.SupplierPayment;
import com.ralvivia.salefood.simple.model.Train;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Every print method casts its Context to BaseActivity to show toasts, so callers must pass a
 * BaseActivity or a ClassCastException is thrown after the network call returns.
 */
public class Request {

    /**
     * The only print path that supports both printer models: model 0 posts the CloudPrintUI layout
     * through the label sender, model 1 posts the CloudPrintUITwo layout through the receipt
     * sender. The calling thread blocks until the HTTP call completes.
     */
    public static void printCloud(Context context, StockWholesale order, int printId) throws InterruptedException {
        // A null or empty device number means no printer is configured, which ends in the
        // setting_print toast without any request.
        String deviceNo = CloudBaseInfo.getCloudPrintInfo(context);
        if (deviceNo != null && !deviceNo.equals("")) {
            String msgNo = "";
            // The Print model is built once from the order and shared by both layouts; the log
            // line dumps it as JSON under tag "cpl".
            Print print = new Print(context, order);
            Log.v("cpl", "打印内容Request-------->" + new Gson().toJsonTree(print));
            // The model is read again for each branch; a model value other than 0 or 1 leaves
            // msgNo empty, so the device_status_err toast is shown.
            if (CloudBaseInfo.getCloudPrintModel(context) == 0) {
                msgNo = sendMsgToLabel(deviceNo, CloudPrintUI.printOrder(context, print));
            } else if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                msgNo = sendMsgToReceipt(deviceNo, CloudPrintUITwo.printOrder(context, print));
            }
            // sendPost returns an empty string when the connection or read fails, so an empty
            // reply is treated as a device status error rather than parsed.
            if (msgNo != null && !msgNo.equals("")) {
                JsonParser parser = new JsonParser();
                // A reply that is not a JSON object, or lacks a "code" field, makes Gson throw
                // here (IllegalStateException, JsonSyntaxException or NullPointerException on the
                // missing field), and no toast is shown.
                JsonObject object = parser.parse(msgNo).getAsJsonObject();
                int code = object.get("code").getAsInt();
                // Only codes -111, -5, -4, -3 and 0 are mapped; any other code falls through and
                // the user sees no message. The same table is repeated in every print method
                // below.
                switch (code) {
                    case -111:
                        ((BaseActivity) context).showToast(R.string.device_no_exception);
                        break;
                    case -5:
                        ((BaseActivity) context).showToast(R.string.wholesale_print_failed);
                        break;
                    case -4:
                        ((BaseActivity) context).showToast(R.string.apikey_exception);
                        break;
                    case -3:
                        ((BaseActivity) context).showToast(R.string.member_code_exception);
                        break;
                    case 0:
                        ((BaseActivity) context).showOkToast(R.string.wholesale_print_success);
                        break;
                }
            } else {
                ((BaseActivity) context).showToast(R.string.device_status_err);
            }
        } else {
            ((BaseActivity) context).showToast(R.string.setting_print);
        }
    }

    /**
     * Label-only path: the car summary layout is sent only for model 0; model 1 gets the
     * device_model_exception toast, and any other model value returns silently.
     */
    public static void printCarSettle(Context context, Train train) throws InterruptedException {
        String deviceNo = CloudBaseInfo.getCloudPrintInfo(context);
        if (deviceNo != null && !deviceNo.equals("")) {
            // For example, with model 0 and a reply of {"code":0}, the switch below shows the
            // wholesale_print_success toast through showOkToast instead of showToast.
            if (CloudBaseInfo.getCloudPrintModel(context) == 0) {
                String msgNo = sendMsgToLabel(deviceNo, CloudPrintCarSettleUI.printCarSummarize(context, train));
                if (msgNo != null && !msgNo.equals("")) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(msgNo).getAsJsonObject();
                    int code = object.get("code").getAsInt();
                    switch (code) {
                        case -111:
                            ((BaseActivity) context).showToast(R.string.device_no_exception);
                            break;
                        case -5:
                            ((BaseActivity) context).showToast(R.string.wholesale_print_failed);
                            break;
                        case -4:
                            ((BaseActivity) context).showToast(R.string.apikey_exception);
                            break;
                        case -3:
                            ((BaseActivity) context).showToast(R.string.member_code_exception);
                            break;
                        case 0:
                            ((BaseActivity) context).showOkToast(R.string.wholesale_print_success);
                            break;
                    }
                } else {
                    ((BaseActivity) context).showToast(R.string.device_status_err);
                }
            } else if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                ((BaseActivity) context).showToast(R.string.device_model_exception);
            }
        } else {
            ((BaseActivity) context).showToast(R.string.setting_print);
        }
    }

    /**
     * Same control flow as printCarSettle, but the text comes from CloudPrintCarSettleDetailsUI;
     * both layout helpers expose a method named printCarSummarize.
     */
    public static void printCarSettleDetails(Context context, Train train) throws InterruptedException {
        String deviceNo = CloudBaseInfo.getCloudPrintInfo(context);
        if (deviceNo != null && !deviceNo.equals("")) {
            if (CloudBaseInfo.getCloudPrintModel(context) == 0) {
                String msgNo = sendMsgToLabel(deviceNo, CloudPrintCarSettleDetailsUI.printCarSummarize(context, train));
                if (msgNo != null && !msgNo.equals("")) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(msgNo).getAsJsonObject();
                    int code = object.get("code").getAsInt();
                    switch (code) {
                        case -111:
                            ((BaseActivity) context).showToast(R.string.device_no_exception);
                            break;
                        case -5:
                            ((BaseActivity) context).showToast(R.string.wholesale_print_failed);
                            break;
                        case -4:
                            ((BaseActivity) context).showToast(R.string.apikey_exception);
                            break;
                        case -3:
                            ((BaseActivity) context).showToast(R.string.member_code_exception);
                            break;
                        case 0:
                            ((BaseActivity) context).showOkToast(R.string.wholesale_print_success);
                            break;
                    }
                } else {
                    ((BaseActivity) context).showToast(R.string.device_status_err);
                }
            } else if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                ((BaseActivity) context).showToast(R.string.device_model_exception);
            }
        } else {
            ((BaseActivity) context).showToast(R.string.setting_print);
        }
    }

    /**
     * Prints a stock list on a label printer only; the list is passed straight to
     * CloudPrintStockUI, so its handling of an empty or null list decides what is sent.
     */
    public static void printStock(Context context, List<StockVegetables> stockVegetableses) throws InterruptedException {
        String deviceNo = CloudBaseInfo.getCloudPrintInfo(context);
        if (deviceNo != null && !deviceNo.equals("")) {
            if (CloudBaseInfo.getCloudPrintModel(context) == 0) {
                String msgNo = sendMsgToLabel(deviceNo, CloudPrintStockUI.printStock(context, stockVegetableses));
                if (msgNo != null && !msgNo.equals("")) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(msgNo).getAsJsonObject();
                    int code = object.get("code").getAsInt();
                    switch (code) {
                        case -111:
                            ((BaseActivity) context).showToast(R.string.device_no_exception);
                            break;
                        case -5:
                            ((BaseActivity) context).showToast(R.string.wholesale_print_failed);
                            break;
                        case -4:
                            ((BaseActivity) context).showToast(R.string.apikey_exception);
                            break;
                        case -3:
                            ((BaseActivity) context).showToast(R.string.member_code_exception);
                            break;
                        case 0:
                            ((BaseActivity) context).showOkToast(R.string.wholesale_print_success);
                            break;
                    }
                } else {
                    ((BaseActivity) context).showToast(R.string.device_status_err);
                }
            } else if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                ((BaseActivity) context).showToast(R.string.device_model_exception);
            }
        } else {
            ((BaseActivity) context).showToast(R.string.setting_print);
        }
    }

    /**
     * Prints debts of the given customers for one stall owner; like the other label-only methods
     * it shows device_model_exception for model 1 and nothing for other model values.
     */
    public static void printDebt(Context context, StallsOwner stallsOwner,
                                 List<StallsCustomer> stallsCustomers) throws InterruptedException {
        String deviceNo = CloudBaseInfo.getCloudPrintInfo(context);
        if (deviceNo != null && !deviceNo.equals("")) {
            if (CloudBaseInfo.getCloudPrintModel(context) == 0) {
                String msgNo = sendMsgToLabel(deviceNo, CloudPrintDebtUI.printDebt(context, stallsOwner, stallsCustomers));
                if (msgNo != null && !msgNo.equals("")) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(msgNo).getAsJsonObject();
                    int code = object.get("code").getAsInt();
                    switch (code) {
                        case -111:
                            ((BaseActivity) context).showToast(R.string.device_no_exception);
                            break;
                        case -5:
                            ((BaseActivity) context).showToast(R.string.wholesale_print_failed);
                            break;
                        case -4:
                            ((BaseActivity) context).showToast(R.string.apikey_exception);
                            break;
                        case -3:
                            ((BaseActivity) context).showToast(R.string.member_code_exception);
                            break;
                        case 0:
                            ((BaseActivity) context).showOkToast(R.string.wholesale_print_success);
                            break;
                    }
                } else {
                    ((BaseActivity) context).showToast(R.string.device_status_err);
                }
            } else if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                ((BaseActivity) context).showToast(R.string.device_model_exception);
            }
        } else {
            ((BaseActivity) context).showToast(R.string.setting_print);
        }
    }

    /**
     * Prints purchase settlements for the given date string, which is forwarded unchanged to the
     * layout helper.
     */
    public static void printPurchaseStatistics(Context context, String date,
                                               List<PurchaseOrderSettle> purchaseOrderSettles) throws InterruptedException {
        String deviceNo = CloudBaseInfo.getCloudPrintInfo(context);
        if (deviceNo != null && !deviceNo.equals("")) {
            if (CloudBaseInfo.getCloudPrintModel(context) == 0) {
                String msgNo = sendMsgToLabel(deviceNo, CloudPrintPurchaseStatisticsUI.printPurchaseStatistics(context, date, purchaseOrderSettles));
                if (msgNo != null && !msgNo.equals("")) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(msgNo).getAsJsonObject();
                    int code = object.get("code").getAsInt();
                    switch (code) {
                        case -111:
                            ((BaseActivity) context).showToast(R.string.device_no_exception);
                            break;
                        case -5:
                            ((BaseActivity) context).showToast(R.string.wholesale_print_failed);
                            break;
                        case -4:
                            ((BaseActivity) context).showToast(R.string.apikey_exception);
                            break;
                        case -3:
                            ((BaseActivity) context).showToast(R.string.member_code_exception);
                            break;
                        case 0:
                            ((BaseActivity) context).showOkToast(R.string.wholesale_print_success);
                            break;
                    }
                } else {
                    ((BaseActivity) context).showToast(R.string.device_status_err);
                }
            } else if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                ((BaseActivity) context).showToast(R.string.device_model_exception);
            }
        } else {
            ((BaseActivity) context).showToast(R.string.setting_print);
        }
    }

    /**
     * Passes every list and the double d1 through, in the same order, to
     * CloudPrintDateCheckoutUI.printDateCheckout; keep both argument lists in step when adding a
     * field, since fundsTransfers and fundsTransfers1 share a type and a swap would still compile.
     */
    public static void printDateCheckout(Context context, String date,
                                         List<Settle> settles, List<CapitalAccount> capitalAccounts,
                                         List<LendRepayment> lendRepayments, List<BorrowMoney> borrowMonies,
                                         List<FundsTransfer> fundsTransfers, List<OtherReceivables> otherReceivables,
                                         double d1, List<OwnerExpend> ownerExpends, List<OtherPayment> otherPayments,
                                         List<LendMoney> lendMonies, List<BorrowRepayment> borrowRepayments,
                                         List<FundsTransfer> fundsTransfers1, List<SupplierPayment> supplierPayment) throws InterruptedException {
        String deviceNo = CloudBaseInfo.getCloudPrintInfo(context);
        if (deviceNo != null && !deviceNo.equals("")) {
            if (CloudBaseInfo.getCloudPrintModel(context) == 0) {
                // The layout text is built before the send, so a failure inside the layout helper
                // throws before any request is made.
                String msgNo = sendMsgToLabel(deviceNo, CloudPrintDateCheckoutUI.printDateCheckout(context, date, settles, capitalAccounts,
                        lendRepayments, borrowMonies, fundsTransfers, otherReceivables,
                        d1, ownerExpends, otherPayments, lendMonies, borrowRepayments, fundsTransfers1, supplierPayment));
                if (msgNo != null && !msgNo.equals("")) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(msgNo).getAsJsonObject();
                    int code = object.get("code").getAsInt();
                    switch (code) {
                        case -111:
                            ((BaseActivity) context).showToast(R.string.device_no_exception);
                            break;
                        case -5:
                            ((BaseActivity) context).showToast(R.string.wholesale_print_failed);
                            break;
                        case -4:
                            ((BaseActivity) context).showToast(R.string.apikey_exception);
                            break;
                        case -3:
                            ((BaseActivity) context).showToast(R.string.member_code_exception);
                            break;
                        case 0:
                            ((BaseActivity) context).showOkToast(R.string.wholesale_print_success);
                            break;
                    }
                } else {
                    ((BaseActivity) context).showToast(R.string.device_status_err);
                }
            } else if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                ((BaseActivity) context).showToast(R.string.device_model_exception);
            }
        } else {
            ((BaseActivity) context).showToast(R.string.setting_print);
        }
    }

    /**
     * Rejects model 1 up front, then sends for any other model; the reply is only decoded when the
     * model is 0.
     */
    public static void printCollectionDocumnet(Context context, CollectionDocument collectionDocument) throws InterruptedException {
        String deviceNo = CloudBaseInfo.getCloudPrintInfo(context);
        if (deviceNo != null && !deviceNo.equals("")) {
            // Returning here means no layout is built and no request is made for receipt-model
            // printers.
            if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                ((BaseActivity) context).showToast(R.string.device_model_exception);
                return;
            }
            // Unlike the other label-only methods, this send runs for any model except 1, so a
            // model value such as 2 still posts the job but shows no toast afterwards.
            String msgNo = sendMsgToLabel(deviceNo, CloudPrintCollectionDocumentUtil.printCollectionDocument(context, collectionDocument));
            if (msgNo != null && !msgNo.equals("")) {
                if (CloudBaseInfo.getCloudPrintModel(context) == 0) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(msgNo).getAsJsonObject();
                    int code = object.get("code").getAsInt();
                    switch (code) {
                        case -111:
                            ((BaseActivity) context).showToast(R.string.device_no_exception);
                            break;
                        case -5:
                            ((BaseActivity) context).showToast(R.string.wholesale_print_failed);
                            break;
                        case -4:
                            ((BaseActivity) context).showToast(R.string.apikey_exception);
                            break;
                        case -3:
                            ((BaseActivity) context).showToast(R.string.member_code_exception);
                            break;
                        case 0:
                            ((BaseActivity) context).showOkToast(R.string.wholesale_print_success);
                            break;
                    }
                } else if (CloudBaseInfo.getCloudPrintModel(context) == 1) {
                    ((BaseActivity) context).showToast(R.string.device_model_exception);
                }
            } else {
                ((BaseActivity) context).showToast(R.string.device_status_err);
            }
        } else {
            ((BaseActivity) context).showToast(R.string.setting_print);
        }
    }

    /**
     * Builds the signed form fields for a print message and posts them on a new thread, returning
     * the raw reply body. It differs from sendMsgToReceipt only in the charset field ("4" here,
     * "1" there).
     */
    public static String sendMsgToLabel(String deviceNo, String msg) throws InterruptedException {

        // The base URL can be overridden with the salefood.cloudprint system property; it must end
        // with a slash because the path is appended directly.
        String url = System.getProperty("salefood.cloudprint", "http://api.poscom.cn/") + "apisc/sendMsg";
        Map<String, String> params = new HashMap<String, String>();
        // The timestamp is taken once so that reqTime and the signed string carry the same value;
        // computing it twice could give two different milliseconds.
        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        params.put("reqTime", timestamp);
        // Signed string is merchant number, device number, timestamp and API key joined with no
        // separators, e.g. merchant "M", device "D", timestamp "12345", key "K" gives "MD12345K".
        String md5Sign = CloudBaseInfo.MERCHANT_NUMBER + deviceNo + timestamp + CloudBaseInfo.API_KEY;
        // DigestUtils.md5 hashes the UTF-8 bytes and Hex.encodeHex yields 32 lowercase hex
        // characters, which are sent as securityCode.
        md5Sign = new String(Hex.encodeHex(DigestUtils.md5(md5Sign)));
        params.put("securityCode", md5Sign);
        params.put("memberCode", CloudBaseInfo.MERCHANT_NUMBER);
        params.put("deviceNo", deviceNo);
        params.put("mode", "2");
        params.put("msgDetail", msg);
        // Every value put here is non-null, so sendPost writes all eight fields; the order they
        // appear in the body follows HashMap iteration, not insertion.
        params.put("charset", "4");
        // 开线程
        CountDownLatch latch = new CountDownLatch(1);
        // The worker thread does the network I/O; this method then waits on the latch, so it
        // behaves synchronously toward its caller.
        PostThread pthread = new PostThread(latch, url, params);
        new Thread(pthread).start();
        // Returns only after PostThread counts down, which happens in its finally block even if
        // the POST throws, so this await cannot hang on a failed request; the wait lasts at most
        // about the 5 s connect plus 30 s read timeouts per read.
        latch.await();
        return pthread.getResultval();
    }

    /**
     * Same signing and threading as sendMsgToLabel; used by printCloud for model 1 printers.
     */
    public static String sendMsgToReceipt(String deviceNo, String msg) throws InterruptedException {

        String url = System.getProperty("salefood.cloudprint", "http://api.poscom.cn/") + "apisc/sendMsg";
        Map<String, String> params = new HashMap<String, String>();
        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        params.put("reqTime", timestamp);
        String md5Sign = CloudBaseInfo.MERCHANT_NUMBER + deviceNo + timestamp + CloudBaseInfo.API_KEY;
        md5Sign = new String(Hex.encodeHex(DigestUtils.md5(md5Sign)));
        params.put("securityCode", md5Sign);
        params.put("memberCode", CloudBaseInfo.MERCHANT_NUMBER);
        params.put("deviceNo", deviceNo);
        params.put("mode", "2");
        params.put("msgDetail", msg);
        // The charset value is the only field that differs from the label sender.
        params.put("charset", "1");
        // 开线程
        CountDownLatch latch = new CountDownLatch(1);
        PostThread pthread = new PostThread(latch, url, params);
        new Thread(pthread).start();
        latch.await();
        return pthread.getResultval();
    }

    /**
     * Queries printer status rather than printing; returns the raw reply body, or an empty string
     * if the request failed.
     */
    public static String getPrintStatus(String deviceId) throws InterruptedException {

        String url = System.getProperty("salefood.cloudprint", "http://api.poscom.cn/") + "apisc/getStatus";
        Map<String, String> params = new HashMap<String, String>();
        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        params.put("reqTime", timestamp);
        // Unlike the message senders, the signed string here omits the device id: merchant number,
        // timestamp and API key only.
        String md5Sign = CloudBaseInfo.MERCHANT_NUMBER + timestamp + CloudBaseInfo.API_KEY;
        md5Sign = new String(Hex.encodeHex(DigestUtils.md5(md5Sign)));
        params.put("securityCode", md5Sign);
        params.put("memberCode", CloudBaseInfo.MERCHANT_NUMBER);
        // The field name is "deviceID", not "deviceNo" as in the send requests.
        params.put("deviceID", deviceId);
        // 开线程
        CountDownLatch latch = new CountDownLatch(1);
        PostThread pthread = new PostThread(latch, url, params);
        new Thread(pthread).start();
        latch.await();
        return pthread.getResultval();
    }

    /**
     * Runnable that runs one sendPost and hands its body back through resultval; the latch is the
     * only signal that the result is ready.
     */
    static class PostThread implements Runnable {
        private CountDownLatch latch;
        private String urlStr;
        private Map<String, String> params;
        /**
         * Stays null until run sets it; since sendPost catches its own exceptions, a finished run
         * normally leaves at least an empty string.
         */
        private String resultval;

        PostThread(CountDownLatch latch, String urlStr, Map<String, String> params) {
            this.latch = latch;
            this.urlStr = urlStr;
            this.params = params;
        }

        /**
         * Writer and reader are synchronized, and the latch countDown/await pair also orders the
         * write before the waiting thread's read.
         */
        public synchronized void setResultval(String resultval) {
            this.resultval = resultval;
        }

        public synchronized String getResultval() {
            return this.resultval;
        }

        @Override
        public void run() {
            try {
                // The body is stored before countDown in the finally block, so a thread released
                // from await sees the result.
                this.setResultval(Request.sendPost(urlStr, params));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Counting down in finally guarantees the waiting sender is released on success
                // and on any exception alike.
                latch.countDown();
            }
        }
    }

    /**
     * Same latch handshake as PostThread, but posts a single string body through
     * HttpUtil.sendWXPost instead of form fields.
     */
    public static class PostWXThread implements Runnable {
        private CountDownLatch latch;
        private String urlStr;
        private String params;
        private String resultval;

        /**
         * The constructor has package access, so only code in this package can create instances
         * even though the class is public.
         */
        PostWXThread(CountDownLatch latch, String urlStr, String params) {
            this.latch = latch;
            this.urlStr = urlStr;
            this.params = params;
        }

        public synchronized void setResultval(String resultval) {
            this.resultval = resultval;
        }

        public synchronized String getResultval() {
            return this.resultval;
        }

        @Override
        public void run() {
            try {
                // resultval stays null if sendWXPost throws, because the exception is only printed
                // before the latch is released.
                this.setResultval(HttpUtil.sendWXPost(urlStr, params));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                latch.countDown();
            }
        }
    }

    /**
     * Posts params as multipart/form-data and concatenates every response line into one string.
     * Any exception is printed and swallowed, so the caller gets whatever was read so far, usually
     * an empty string.
     */
    public static String sendPost(String urlStr, Map<String, String> params) {
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        BufferedReader reader = null;
        // Starts as an empty string so that failures return "" instead of null; the print methods
        // rely on that to show device_status_err.
        String result = "";
        try {
            // The connection is opened with a 5 second connect timeout and a 30 second read
            // timeout, set below before any I/O.
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间
            conn.setConnectTimeout(5 * 1000);
            // 设置从Socket中读取数据的超时时间
            conn.setReadTimeout(30 * 1000);
            // 设置是否使用缓存
            conn.setUseCaches(false);
            // 设置是否从HttpURLConnection输入
            conn.setDoInput(true);
            // 设置是否向HttpURLConnection输出
            conn.setDoOutput(true);
            // 设置请求方法
            conn.setRequestMethod("POST");
            // 设置是否保持长连接
            conn.setRequestProperty("Connection", "Keep-Alive");
            // 设置User-Agent
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            // 设置提交数据类型
            String boundary = "----------------------------------------------";// 用于分割每个item的开头、结尾
            // The boundary string must not occur inside any field value, or the receiver would
            // split the body at that point.
            String header = "multipart/form-data; boundary=" + boundary;
            conn.setRequestProperty("Content-Type", header);

            // Opening the output stream starts the request, so every header must be set before
            // this line.
            out = new DataOutputStream(conn.getOutputStream());

            // 表单参数
            if (params != null) {
                StringBuffer strBuf = new StringBuffer();
                Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    // Null values are skipped entirely, so the field is absent from the body
                    // rather than sent empty.
                    if (inputValue == null) {
                        continue;
                    }

                    // Each part is CRLF, "--" boundary, CRLF, the Content-Disposition header, a
                    // blank line, then the raw value; e.g. mode=2 becomes
                    // "\r\n--<boundary>\r\nContent-Disposition: form-data;
                    // name=\"mode\"\r\n\r\n2".
                    strBuf.append("\r\n").append("--").append(boundary).append("\r\n");
                    strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
                    strBuf.append(inputValue);
                }
                // All parts are encoded as UTF-8 in one write, so multibyte print text keeps its
                // bytes intact.
                out.write(strBuf.toString().getBytes("UTF-8"));
            }
            // The closing delimiter ends the last part; it is written even when params is null,
            // giving a body with only the terminator.
            byte[] endData = ("\r\n--" + boundary + "--\r\n").getBytes();
            out.write(endData);
            out.flush();
            // Closing the output stream finishes the request body before the response is read; out
            // is nulled so nothing else touches the closed stream.
            out.close();
            out = null;

            // 定义BufferedReader输入流来读取URL的响应
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // readLine drops line terminators, so a multi-line reply is joined without separators;
            // JSON replies still parse because line breaks there are only whitespace.
            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            reader.close();
            reader = null;
        } catch (Exception e) {
            // Timeouts, HTTP error statuses (getInputStream throws for them) and encoding errors
            // all end here, leaving result as read so far.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
        // The connection is always disconnected in finally; the reader is only closed on the
        // success path.
        return result;
    }

    /**
     * Builds a query string from params and returns the response body as one string, or an empty
     * string on any failure.
     */
    public static String sendGet(String urlStr, Map<String, String> params) {
        HttpURLConnection conn = null;
        String result = "";
        String param = "";
        try {
            if (params != null) {
                Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    if (inputValue == null) {
                        continue;
                    }

                    // Names and values are appended without URL encoding, so callers must pass
                    // values that are already valid in a query string; each pair ends with "&",
                    // e.g. {a=1} gives "a=1&".
                    param += inputName + "=" + inputValue + "&";
                }
            }

            // "?" is always appended, so empty or null params produce a URL ending in "?".
            URL url = new URL(urlStr + "?" + param);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");// 设置User-Agent
            conn.connect();

            // No charset is given, so the response is decoded with the platform default charset,
            // unlike sendPost which forces UTF-8.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = "";
            while ((line = in.readLine()) != null) {
                result += line;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Exceptions are printed and swallowed as in sendPost, so callers cannot tell an empty
        // reply from a failed request.
        return result;
    }
}
