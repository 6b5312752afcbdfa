/*
 * Holds the server addresses used for requests, as public static strings built once when the class
 * is first initialized. Three root addresses come from the salefood.server system property and
 * otherwise fall back to an https root on the host in ipAddress. Every endpoint after them is
 * BASE_URL followed by a two-segment module/action path. Because that concatenation happens during
 * static initialization, the property must be set before anything touches this class, and
 * reassigning BASE_URL later leaves every endpoint string unchanged.
 */
package com.ralvivia.salefood.simple.utils;

/**
 * Every member is static, so the class is used through its name; it declares no constructor, and
 * an instance would hold no state of its own.
 */
public class UrlUtil {
	//域名网址
	private static String ipAddress = "www.market-server.example";
	/**
	 * Evaluated once, at class initialization: System.getProperty returns the salefood.server
	 * value if it is set, and otherwise an https root built from ipAddress with a closing slash.
	 * The paths below are appended with no separator, so an override must also end in a slash; a
	 * root R without one yields R immediately followed by simple/login. ipAddress must stay
	 * declared above this line, because a static initializer may not read a later static field by
	 * simple name.
	 */
	public static String BASE_URL =System.getProperty("salefood.server", "https://"+ipAddress+"/");
	/**
	 * Uses the same property and fallback as BASE_URL, so all three roots start with the same text
	 * unless the property changes while the class initializes; they diverge only if some code
	 * reassigns one of these non-final fields. No string in this class is built from this field or
	 * from APP_SERVER_URL.
	 */
	public static String IMG_SERVER_URL = System.getProperty("salefood.server", "https://"+ipAddress+"/");
	public static String APP_SERVER_URL = System.getProperty("salefood.server", "https://"+ipAddress+"/");

	/**
	 * Built from BASE_URL rather than IMG_SERVER_URL, so it follows the salefood.server override
	 * just like the endpoints; reassigning IMG_SERVER_URL afterwards does not change it.
	 */
	public static String SHARE_SMALL_PIC_URL =BASE_URL+"images/share_small_pic.png";

	/**
	 * The only two cashier/ paths. Like every constant here, they carry no query string, so any
	 * parameters a request needs must be added by the code that uses them.
	 */
	public static String QRCODE_SOURCE_URL = BASE_URL+"cashier/qrcodeUI"; 
	public static String QRCODE_SXFAGG_URL = BASE_URL+"cashier/sxfAggUI"; 
	/**
	 * The basis/ prefix is shared by these two and by FIND_REGION_URL further down, which sits
	 * among the userInfo/ entries.
	 */
	public static String FIND_MARKET_URL = BASE_URL+"basis/findMarket"; 
	public static String FIND_MARKET_REGION_URL = BASE_URL+"basis/findMarketRegion"; 
	/**
	 * These three and FIND_VERSION_URL near the end are the only paths under simple/.
	 */
	public static String REGISTER_URL = BASE_URL+"simple/register"; 
	public static String FIND_PASSWORD_URL = BASE_URL+"simple/findPassword"; 
	public static String LOGIN_URL = BASE_URL+"simple/login"; 
	/**
	 * These updates share the userInfo/ prefix. Every path in the class has exactly two segments
	 * after BASE_URL: the first is the prefix and the second the action.
	 */
	public static String UPDATE_HEAD_ICON_URL = BASE_URL+"userInfo/updateHeadIcon"; 
	public static String UPDATE_STALLS_NAME_URL = BASE_URL+"userInfo/updateStallsName"; 
	public static String UPDATE_PASSWORD_URL = BASE_URL+"userInfo/updatePassword"; 
	public static String UPDATE_STALLS_MARKET_URL = BASE_URL+"userInfo/updateStallsMarket"; 
	public static String FIND_REGION_URL = BASE_URL+"basis/findRegion"; 

	/**
	 * 用户信息----档口信息-----begin
	 */
	public static String UPDATE_STALLS_ADDRESS_URL = BASE_URL+"userInfo/updateStallsAddress"; 
	/**
	 * In this block the prefix, not the position in the file, decides the path: most entries are
	 * userInfo/, but expend/, receivables/ and collect/ paths are interleaved.
	 */
	public static String UPDATE_STALLS_ADDRESS_INFO_URL = BASE_URL+"userInfo/updateStallsAddressInfo"; 
	public static String UPDATE_STALLS_BALANCE_URL = BASE_URL+"userInfo/updateStallsBalance"; 
	public static String UPDATE_STALLS_PRINT_TITLE_URL = BASE_URL+"userInfo/updateStallsPrintTitle"; 
	public static String FIND_STALLS_CUSTOMER_URL = BASE_URL+"userInfo/findStallsCustomer"; 
	public static String FIND_STALLS_OWNER_URL = BASE_URL+"userInfo/findStallsOwner"; 
	public static String STALLS_CUSTOMER_ADD_URL = BASE_URL+"userInfo/stallsCustomerAdd"; 
	public static String STALLS_OWNER_ADD_URL = BASE_URL+"userInfo/stallsOwnerAdd"; 
	public static String FIND_ALL_VEGETABLES_URL = BASE_URL+"userInfo/findAllVegetables"; 
	public static String VEGETABLES_ADD_URL = BASE_URL+"userInfo/vegetablesAdd"; 
	public static String VEGETABLES_EDIT_URL = BASE_URL+"userInfo/vegetablesEdit"; 
	public static String VEGETABLES_EDL_URL = BASE_URL+"userInfo/vegetablesDel"; 
	public static String FIND_CAR_URL = BASE_URL+"userInfo/findCar"; 
	public static String CAR_ADD_URL = BASE_URL+"userInfo/carAdd"; 
	public static String CAR_EDIT_URL = BASE_URL+"userInfo/carEdit"; 
	public static String CAR_REMOVE_URL = BASE_URL+"userInfo/carRemove"; 
	/**
	 * The ownerExpendType set under expend/, the otherReceivablesType set under receivables/ and
	 * the otherPaymentType set under expend/ each come with add, list, delete and edit paths.
	 */
	public static String OWNER_EXPEND_TYPE_ADD_URL = BASE_URL+"expend/ownerExpendTypeAdd"; 
	public static String OWNER_EXPEND_TYPE_URL = BASE_URL+"expend/ownerExpendType"; 
	public static String OWNER_EXPEND_TYPE_DEL_URL = BASE_URL+"expend/ownerExpendTypeDel"; 
	public static String OWNER_EXPEND_TYPE_EDIT_URL = BASE_URL+"expend/ownerExpendTypeEdit"; 
	public static String OTHER_RECEIVABLES_TYPE_ADD_URL = BASE_URL+"receivables/otherReceivablesTypeAdd"; 
	public static String OTHER_RECEIVABLES_TYPE_URL = BASE_URL+"receivables/otherReceivablesType"; 
	public static String OTHER_RECEIVABLES_TYPE_DEL_URL = BASE_URL+"receivables/otherReceivablesTypeDel"; 
	public static String OTHER_RECEIVABLES_TYPE_EDIT_URL = BASE_URL+"receivables/otherReceivablesTypeEdit"; 
	public static String OTHER_PAYMENT_TYPE_ADD_URL = BASE_URL+"expend/otherPaymentTypeAdd"; 
	public static String OTHER_PAYMENT_TYPE_URL = BASE_URL+"expend/otherPaymentType"; 
	public static String OTHER_PAYMENT_TYPE_DEL_URL = BASE_URL+"expend/otherPaymentTypeDel"; 
	public static String OTHER_PAYMENT_TYPE_EDIT_URL = BASE_URL+"expend/otherPaymentTypeEdit"; 
	/**
	 * The stallsOwner paths here and the stallsCustomer paths after them run in parallel: address,
	 * nick name, phone, address info and card id each have an update path on both sides.
	 */
	public static String INIT_OWNER_INFO_URL = BASE_URL+"userInfo/initOwnerInfo"; 
	public static String UPDATE_STALLS_OWNER_ADDRESS_URL = BASE_URL+"userInfo/updateStallsOwnerAddress"; 
	public static String UPDATE_STALLS_OWNER_NICK_NAME_URL = BASE_URL+"userInfo/updateStallsOwnerNickName"; 
	public static String UPDATE_STALLS_OWNER_PHONE_URL = BASE_URL+"userInfo/updateStallsOwnerPhone"; 
	public static String UPDATE_STALLS_OWNER_ADDRESS_INFO_URL = BASE_URL+"userInfo/updateStallsOwnerAddressInfo"; 
	public static String UPDATE_STALLS_OWNER_CARD_ID_URL = BASE_URL+"userInfo/updateStallsOwnerCardId"; 
	public static String UPDATE_OWNER_START_MONEY_URL = BASE_URL+"userInfo/updateOwnerStartMoney"; 
	public static String INIT_CUSTOMER_INFO_URL = BASE_URL+"userInfo/initCustomerInfo"; 
	public static String GET_CUSTOMER_QRCODE_URL = BASE_URL+"userInfo/getCustomerQrcode"; 
	public static String UPDATE_STALLS_CUSTOMER_ADDRESS_URL = BASE_URL+"userInfo/updateStallsCustomerAddress"; 
	/**
	 * Customers have two start money paths, stallsCustomerStartMoney and updateCustomerStartMoney.
	 * They are distinct actions, so choosing the wrong constant sends the request to the other
	 * one.
	 */
	public static String STALLS_CUSTOMER_START_MONEY_URL = BASE_URL+"userInfo/stallsCustomerStartMoney"; 
	public static String UPDATE_CUSTOMER_START_MONEY_URL = BASE_URL+"userInfo/updateCustomerStartMoney"; 
	public static String UPDATE_STALLS_CUSTOMER_SERIAL_NUM_URL = BASE_URL+"userInfo/updateStallsCustomerSerialNum"; 
	public static String UPDATE_STALLS_CUSTOMER_SIGN_URL = BASE_URL+"userInfo/updateStallsCustomerSign"; 
	public static String UPDATE_STALLS_CUSTOMER_NICK_NAME_URL = BASE_URL+"userInfo/updateStallsCustomerNickName"; 
	public static String UPDATE_STALLS_CUSTOMER_PHONE_URL = BASE_URL+"userInfo/updateStallsCustomerPhone"; 
	public static String UPDATE_STALLS_CUSTOMER_ADDRESS_INFO_URL = BASE_URL+"userInfo/updateStallsCustomerAddressInfo"; 
	public static String UPDATE_STALLS_CUSTOMER_CARD_ID_URL = BASE_URL+"userInfo/updateStallsCustomerCardId"; 
	public static String OWNER_ARREARS_INFO_URL = BASE_URL+"collect/ownerArrearsInfo"; 
	/**
	 * The capital account paths mix three prefixes: userInfo/ for the account records, expend/ for
	 * the fund transfers, and collect/ for the detailed and day info lookups.
	 */
	public static String INIT_CAPITAL_ACCOUNT_URL = BASE_URL+"userInfo/initCapitalAccount"; 
	public static String CAPITAL_ACCOUNT_ADD_URL = BASE_URL+"userInfo/capitalAccountAdd"; 
	public static String FUNDS_TRANSFER_URL = BASE_URL+"expend/fundsTransfer"; 
	public static String FUNDS_TRANSFER_REMOVE_URL = BASE_URL+"expend/fundsTransferRemove"; 
	public static String FIND_CAPITAL_ACCOUNT_URL = BASE_URL+"userInfo/findCapitalAccount"; 
	public static String FIND_STALLS_CAPITAL_ACCOUNT_URL = BASE_URL+"userInfo/findStallsCapitalAccount"; 
	public static String FIND_BOSS_CAPITAL_ACCOUNT_URL = BASE_URL+"userInfo/findBossCapitalAccount"; 
	public static String FUNDS_TRANSFER_ADD_URL = BASE_URL+"expend/fundsTransferAdd"; 
	public static String CAPITAL_ACCOUNT_EDIT_URL = BASE_URL+"userInfo/capitalAccountEdit"; 
	public static String CAPITAL_ACCOUNT_REMOVE_URL = BASE_URL+"userInfo/capitalAccountRemove"; 
	public static String CAPITAL_ACCOUNT_DETAILED_URL = BASE_URL+"collect/capitalAccountDetailed"; 
	public static String CAPITAL_ACCOUNT_DAY_INFO_URL = BASE_URL+"collect/capitalAccountDayInfo"; 
	public static String FIND_MESSAGE_URL = BASE_URL+"userInfo/findMessage"; 
	/**
	 * 车
	 */
	public static String FIND_SELL_TRAIN_URL = BASE_URL+"train/findSellTrain"; 
	/**
	 * train/ and wholesale/ paths are interleaved here, and FIND_VEGETABLES_URL among them is a
	 * userInfo/ path.
	 */
	public static String FIND_SELL_STOCK_INFO_URL = BASE_URL+"train/findSellStockInfo"; 
	public static String STOCK_WHOLESALE_ADD_URL = BASE_URL+"wholesale/stockWholesaleAdd"; 
	public static String FIND_STOCK_WHOLESALE_INFO_URL = BASE_URL+"wholesale/findStockWholesaleInfo"; 
	/**
	 * Wholesale removal comes in save and confirm forms here, with a reserve form further down.
	 * Each form is a separate path, so the constant chosen decides which action runs.
	 */
	public static String STOCK_WHOLESALE_SAVE_ADD_URL = BASE_URL+"wholesale/stockWholesaleSaveAdd"; 
	public static String STOCK_SAVE_WHOLESALE_REMOVE_URL = BASE_URL+"wholesale/stockSaveWholesaleRemove"; 
	public static String STOCK_CONFIRM_WHOLESALE_REMOVE_URL = BASE_URL+"wholesale/stockConfirmWholesaleRemove"; 
	public static String STOCK_WHOLESALE_UPDATE_URL = BASE_URL+"wholesale/stockWholesaleUpdate"; 
	public static String FIND_VEGETABLES_URL = BASE_URL+"userInfo/findVegetables"; 
	public static String TRAIN_ADD_URL = BASE_URL+"train/trainAdd"; 
	public static String FIND_SELL_TRAIN_INFO_URL = BASE_URL+"train/findSellTrainInfo"; 
	public static String TRAIN_VEGETABLES_ADD_URL = BASE_URL+"train/trainVegetablesAdd"; 
	public static String TRAIN_REMOVE_URL = BASE_URL+"train/trainRemove"; 
	public static String PURCHASE_ORDER_ADD_URL = BASE_URL+"train/purchaseOrderAdd"; 
	public static String BACK_VEGETABLES_URL = BASE_URL+"train/backVegetables"; 
	public static String REMOVE_BACK_VEGETABLES_URL = BASE_URL+"train/removeBackVegetables"; 
	public static String BACK_VEGETABLES_ADD_URL = BASE_URL+"train/backVegetablesAdd"; 
	public static String FIND_WHOLESALE_LIST_URL = BASE_URL+"wholesale/findWholesaleList"; 
	public static String FIND_WHOLESALE_INFO_URL = BASE_URL+"wholesale/findWholesaleInfo"; 
	public static String FIND_TRAIN_OWNER_TOTAL_MONEY_INFO_URL = BASE_URL+"train/findTrainOwnerTotalMoneyInfo"; 
	public static String TRAIN_FINISH_URL = BASE_URL+"train/trainFinish"; 
	public static String FIND_FINISH_TRAIN_URL = BASE_URL+"train/findFinishTrain"; 
	public static String FIND_FINISH_TRAIN_INFO_URL = BASE_URL+"train/findFinishTrainInfo"; 
	public static String TRAIN_FINISH_CANCEL_URL = BASE_URL+"train/trainFinishCancel"; 
	/**
	 * 收款
	 */
	public static String FIND_STOCK_NOW_ARREARS_URL = BASE_URL+"receivables/findStockNowArrears"; 
	public static String FIND_STOCK_NOW_ARREARS_INFO_URL = BASE_URL+"receivables/findStockNowArrearsInfo"; 
	public static String BATCH_NOW_PAYMENT_ADD_URL = BASE_URL+"receivables/batchNowPaymentAdd"; 
	public static String STOCK_QRCODE_PAYMENT_ADD_URL = BASE_URL+"receivables/stockQrcodePaymentAdd"; 
	public static String FIND_BEFORE_ARREARS_INFO_URL = BASE_URL+"receivables/findBeforeArrearsInfo"; 
	public static String BATCH_BEFORE_PAYMENT_ADD_URL = BASE_URL+"receivables/batchBeforePaymentAdd"; 
	public static String CUSTOMER_PAYMENT_URL = BASE_URL+"receivables/customerPayment"; 
	public static String CUSTOMER_PAYMENT_REMOVE_URL = BASE_URL+"receivables/customerPaymentRemove"; 
	public static String OTHER_RECEIVABLES_URL = BASE_URL+"receivables/otherReceivables"; 
	public static String OTHER_RECEIVABLES_ADD_URL = BASE_URL+"receivables/otherReceivablesAdd"; 
	public static String OTHER_RECEIVABLES_REMOVE_URL = BASE_URL+"receivables/otherReceivablesRemove"; 
	/**
	 * 支出
	 */
	public static String OTHER_PAYMENT_URL = BASE_URL+"expend/otherPayment"; 
	public static String OTHER_PAYMENT_REMOVE_URL = BASE_URL+"expend/otherPaymentRemove"; 
	public static String OTHER_PAYMENT_ADD_URL = BASE_URL+"expend/otherPaymentAdd"; 
	public static String OWNER_EXPEND_REMOVE_URL = BASE_URL+"expend/ownerExpendRemove"; 
	public static String OWNER_EXPEND_URL = BASE_URL+"expend/ownerExpend"; 
	public static String OWNER_EXPEND_ADD_URL = BASE_URL+"expend/ownerExpendAdd"; 
	public static String OWNER_PAYMENT_ADD_URL = BASE_URL+"expend/ownerPaymentAdd"; 
	public static String OWNER_PAYMENT_URL = BASE_URL+"expend/ownerPayment"; 
	public static String OWNER_PAYMENT_REMOVE_URL = BASE_URL+"expend/removeOwnerPayment"; 

	/**
	 * Borrow paths are under receivables/ and lend paths under expend/. Each borrow constant and
	 * its lend counterpart therefore use different prefixes, even though they are declared side by
	 * side.
	 */
	public static String BORROW_MONEY_URL = BASE_URL+"receivables/borrowMoney"; 
	public static String LEND_MONEY_URL = BASE_URL+"expend/lendMoney"; 
	public static String BORROW_MONEY_ADD_URL = BASE_URL+"receivables/borrowMoneyAdd"; 
	public static String LEND_MONEY_ADD_URL = BASE_URL+"expend/lendMoneyAdd"; 
	public static String BORROW_MONEY_REMOVE_URL = BASE_URL+"receivables/borrowMoneyRemove"; 
	public static String LEND_MONEY_REMOVE_URL = BASE_URL+"expend/lendMoneyRemove"; 
	public static String LEND_REPAYMENT_ADD_URL = BASE_URL+"expend/lendRepaymentAdd"; 
	public static String BORROW_REPAYMENT_ADD_URL = BASE_URL+"receivables/borrowRepaymentAdd"; 

	/**
	 * 对账
	 */
	public static String CUSTOMER_RECEIVABLES_LIST_URL = BASE_URL+"receivables/customerReceivablesList"; 
	public static String CUSTOMER_WHOLESALE_LIST_URL = BASE_URL+"wholesale/customerWholesaleList"; 
	public static String CUSTOMER_BACK_VEGETABLES_LIST_URL = BASE_URL+"train/customerBackVegetablesList"; 
	public static String CUSTOMER_MONEY_BASE_URL = BASE_URL+"collect/customerMoneyBase"; 
	public static String OWNER_PAYMENT_LIST_URL = BASE_URL+"expend/ownerPaymentList"; 
	public static String OWNER_PAYMENT_LIST_BY_TIME_URL = BASE_URL+"expend/ownerPaymentListByTime"; 
	public static String OWNER_TRAIN_LIST_URL = BASE_URL+"train/ownerTrainList"; 
	public static String OWNER_TRAIN_LIST_BY_TIME_URL = BASE_URL+"train/ownerTrainListByTime"; 
	public static String OWNER_MONEY_BASE_URL = BASE_URL+"collect/ownerMoneyBase"; 

	/**
	 *  结算
	 */
	public static String SETTLE_VEGETABLES_URL = BASE_URL+"collect/settleVegetables"; 
	public static String STALLS_SETTLEMENT_URL = BASE_URL+"collect/stallsSettlement"; 
	public static String SETTLE_URL = BASE_URL+"collect/settle"; 
	public static String FIND_ACCOUNT_MONEY_INFO_URL = BASE_URL+"collect/findAccountMoneyInfo"; 
	public static String OPERATE_INCOME_SELECT_URL = BASE_URL+"collect/operateIncomeSelect"; 
	public static String MONEY_INFO_SELEC_TRAIN_URL = BASE_URL+"collect/moneyInfoSelecTrain"; 
	public static String MONEY_INFO_SELEC_OTHER_URL = BASE_URL+"collect/moneyInfoSelecOther"; 
	public static String MONEY_INFO_SELECT_SET_URL = BASE_URL+"collect/moneyInfoSelectSet"; 

	/**
	 * Both ACCOUNTS_DETAILS constants point at printArrears paths under collect/, so the constant
	 * name alone does not show the action.
	 */
	public static String ACCOUNTS_DETAILS_URL = BASE_URL+"collect/printArrears"; 
	public static String ACCOUNTS_DETAILS_TWO_URL = BASE_URL+"collect/printArrearsTwo";
	public static String FIND_VERSION_URL = BASE_URL+"simple/findVersion";
	public static String REMOVE_SUPPLIER_URL = BASE_URL+"userInfo/removeSupplier";
	public static String REMOVE_STALLS_CUSTOMER_URL = BASE_URL+"userInfo/removeStallsCustomer";

	public static String REMOVE_STALLS_OWNER_URL = BASE_URL+"userInfo/removeStallsOwner";

	/**
	 * The vegetables classes constants point at the vegetablesType actions under userInfo/: find,
	 * add, delete and edit.
	 */
	public static String VEGETABLES_CLASSES_URL = BASE_URL+"userInfo/findVegetablesType";
	public static String ADD_VEGETABLES_CLASSES_URL = BASE_URL+"userInfo/vegetablesTypeAdd";
	public static String DELETE_VEGETABLES_CLASSES_URL = BASE_URL+"userInfo/vegetablesTypeDel";
	public static String UPDATE_VEGETABLES_CLASSES_URL = BASE_URL+"userInfo/vegetablesTypeEdit";
	public static String BATCH_CUSTOMER_SIGN_URL = BASE_URL+"userInfo/batchCustomerSign";

	public static String UPDATE_STALLS_CUSTOMER_QUOTA_URL = BASE_URL+"userInfo/updateStallsCustomerQuota";
	/**
	 * Supplier paths are spread across three prefixes: userInfo/ for the supplier record and its
	 * start money, collect/ for the money base, and expend/ for payments and purchase lists.
	 */
	public static String FIND_SUPPLIER_URL = BASE_URL+"userInfo/findSupplier";
	public static String UPDATE_SUPPLIER_NICK_NAME_URL = BASE_URL+"userInfo/updateSupplierNickName";
	public static String UPDATE_SUPPLIER_PHONE_URL = BASE_URL+"userInfo/updateSupplierPhone";
	public static String SUPPLIER_MONEY_BASE_URL = BASE_URL+"collect/supplierMoneyBase";
	public static String SUPPLIER_PAYMENT_LIST_URL = BASE_URL+"expend/supplierPaymentList";
	public static String SUPPLIER_PURCHASE_LIST_URL = BASE_URL+"expend/supplierPurchaseList";
	public static String FIND_PURCHASE_ORDER_INFO_URL = BASE_URL+"train/findPurchaseOrderInfo";
	public static String PURCHASE_ORDER_REMOVE_URL = BASE_URL+"train/purchaseOrderRemove";
	public static String SUPPLIER_ADD_URL = BASE_URL+"userInfo/supplierAdd";
	public static String OWNER_TRAIN_MONEY_BASE_URL = BASE_URL+"collect/ownerTrainMoneyBase";
	public static String UPDATE_SUPPLIER_START_MONEY_URL = BASE_URL+"userInfo/updateSupplierStartMoney";
	public static String FIND_SELF_VEGETABLES_URL = BASE_URL+"userInfo/findSelfVegetables";
	public static String SELF_SUPPORT_ADD_URL = BASE_URL+"train/selfSupportAdd";
	public static String FIND_PURCHASE_ORDER_LIST_URL = BASE_URL+"train/findPurchaseOrderList";
	public static String SUPPLIER_PAYMENT_ADD_URL = BASE_URL+"expend/supplierPaymentAdd";
	public static String FIND_TRAIN_STALLS_OWNER_URL = BASE_URL+"train/findTrainStallsOwner";
	/**
	 * SUPPLIERS_PAYMENT_URL and SUPPLIER_PAYMENT_ADD_URL have similar names but target different
	 * expend/ actions, supplierPayment and supplierPaymentAdd.
	 */
	public static String SUPPLIERS_PAYMENT_URL = BASE_URL+"expend/supplierPayment";
	public static String SUPPLIER_PAYMENT_REMOVE_URL = BASE_URL+"expend/supplierPaymentRemove";
	public static String MONEY_INFO_SELEC_SELF_SUPPORT_URL = BASE_URL+"collect/moneyInfoSelecSelfSupport";
	public static String PURCHASE_ORDER_SETTLE_BY_TIME_URL = BASE_URL+"collect/purchaseOrderSettleByTime";

	/**
	 * Two transfer actions under train/. The transfer cost is fetched separately through the
	 * findTransferCost path.
	 */
	public static String TRAIN_TRANSFER_URL = BASE_URL+"train/trainTransfer";
	public static String SELF_SUPPORT_TRAIN_TRANSFER_URL = BASE_URL+"train/selfSupportTransfer";


	/**
	 * The confirm, save and reserve searches match the three wholesale removal paths for those
	 * same forms.
	 */
	public static String SEARCH_CONFIRM_STOCK_WHOLESALE_LIST_URL = BASE_URL+"wholesale/searchConfirmStockWholesaleList";
	public static String SEARCH_SAVE_STOCK_WHOLESALE_LIST_URL = BASE_URL+"wholesale/searchSaveStockWholesaleList";

	public static String SEARCH_RESERVE_STOCK_WHOLESALE_LIST_URL = BASE_URL+"wholesale/searchReserveStockWholesaleList";
	public static String STOCK_RESERVE_WHOLESALE_REMOVE_URL = BASE_URL+"wholesale/stockReserveWholesaleRemove";
	public static String PURCHASE_ORDER_UPDATE_URL = BASE_URL+"train/purchaseOrderUpdate";
	public static String FIND_STOCK_VEGETABLES_URL = BASE_URL+"train/findStockVegetables";
	public static String FIND_WHOLESALE_VEGETABLES_URL = BASE_URL+"wholesale/findWholesaleVegetables";
	/**
	 * Process orders have add, list, info and remove paths under train/. The purchase order paths
	 * have the same four plus an update.
	 */
	public static String PROCESS_ORDER_ADD_URL = BASE_URL+"train/processOrderAdd";
	public static String PROCESS_ORDER_LIST_URL = BASE_URL+"train/processOrderList";
	public static String PROCESS_ORDER_INFO_URL = BASE_URL+"train/processOrderInfo";
	public static String PROCESS_ORDER_REMOVE_URL = BASE_URL+"train/processOrderRemove";


	/**
	 * Three receivables/ wholesale payment paths, followed by a train/ lookup, a collect/ lookup
	 * and a userInfo/ action, so the prefix changes from line to line.
	 */
	public static String STOCK_WHOLESALE_PAYMENT_URL = BASE_URL+"receivables/stockWholesalePayment";
	public static String FIND_STOCK_WHOLESALE_PAYMENT_INFO_URL = BASE_URL+"receivables/findStockWholesalePaymentInfo";
	public static String TRAIN_WHOLESALE_PAYMENT_ADD_URL = BASE_URL+"receivables/trainWholesalePaymentAdd";
	public static String FIND_SELL_TRAIN_ALL_SIMPLE_STOCK_WHOLESALE_URL = BASE_URL+"train/findSellTrainAllSimpleStockWholesale";
	public static String OWNER_ACCOUNT_DETAILS_URL = BASE_URL+"collect/ownerAccountDetails";
	public static String CUSTOMER_CLEAR_QRCODE_URL = BASE_URL+"userInfo/customerClearQrcode";
	public static String FIND_TRANSFER_COST_URL = BASE_URL+"train/findTransferCost";

	/**
	 * Like every other endpoint, these two are fixed when the class initializes. A new endpoint
	 * follows the same form: BASE_URL plus module/action with no leading slash.
	 */
	public static String SELF_SALE_DATA_URL = BASE_URL+"collect/selfSaleData";
	public static String UPDATE_STALLS_SETTLE_TIME_URL = BASE_URL+"userInfo/updateStallsSettleTime";


}
