/*
 * Builds the full address of each server endpoint the app calls, once, when the object is first
 * accessed. A single root taken from a system property is joined with a fixed section path for
 * each API area, and each endpoint then appends its own action name to one of those sections or,
 * for the token address, to the root itself. The values are plain strings: nothing here opens a
 * connection or checks that the server answers. Each string is computed from the root during
 * initialization, so setting the property again afterwards changes no address already built.
 */
package com.ixvibex.main.request

/**
 * Kotlin runs this object's property initializers and its init block in the order they are
 * written, on first access. JVM class-initialization locking means a caller on any thread sees
 * every field already assigned.
 */
object UrlConstants {
    /**
     * No trailing slash. Every address below adds its own "/" before the next segment, so a slash
     * here would produce "//" in every request. The system property ixvibex.server points the app
     * at another server, e.g. http://127.0.0.1:8080 for a run on this machine.
     */
    val BASE_URL: String = System.getProperty("ixvibex.server") ?: "https://rentals.example"
    private val API_OPEN = "$BASE_URL/api/Open"
    private val API_USER = "$BASE_URL/api/User"
    private val API_DATA = "$BASE_URL/api/Data"
    private val API_WALLET = "$BASE_URL/api/Wallet"
    private val API_MESSAGE = "$BASE_URL/api/Message"
    private val API_HANDLE = "$BASE_URL/api/Handle"
    private val API_SUM = "$BASE_URL/api/Sum"
    private val API_SETTING = "$BASE_URL/api/Setting"
    /**
     * Unlike the section roots, this is public and is never extended inside this object. Like
     * BASE_URL it has no trailing slash, so any path joined to it must begin with its own "/".
     */
    val RES_URL = "$BASE_URL/img"

    /**
     * The endpoint addresses below are lateinit vars filled in by init, not const vals. Reading
     * any of them first runs init, so outside code never sees one unset. Because they are not
     * compile-time constants, they cannot be used as annotation arguments.
     */
    lateinit var CONNECT_TOKEN: String
        /**
         * The private setter lets only code inside this object assign the value, and here only the
         * init block does. Outside code can read the address but cannot replace it.
         */
        private set
    lateinit var OPEN_SEND_CODE: String
        private set
    lateinit var USER_SEND_CODE: String
        private set
    lateinit var OPEN_CHECK_CODE: String
        private set
    lateinit var OPEN_USER_CREATE: String
        private set
    lateinit var OPEN_WX_APP_USER_CREATE: String
        private set
    lateinit var OPEN_WX_APP_AUTHORIZE: String
        private set
    lateinit var DATA_BUILDING_PAGE: String
        private set
    lateinit var DATA_MY_BUILDINGS: String
        private set
    lateinit var DATA_BUILDINGS: String
        private set
    lateinit var DATA_MY_HOUSE_TYPE_LIST: String
        private set
    lateinit var DATA_BY_HOUSE_TYPE_LIST: String
        private set
    lateinit var DATA_HOUSE_LIST: String
        private set
    lateinit var DATA_CONTRACT_LIST: String
        private set
    lateinit var DATA_BUILDING_DETAIL: String
        private set
    lateinit var DATA_HOUSE_RENTER: String
        private set
    lateinit var DATA_HOUSE_RENTER_DETAIL: String
        private set
    lateinit var DATA_HOUSE_BASE_DETAIL: String
        private set
    lateinit var DATA_DELAY_MSG_LIST: String
        private set
    lateinit var DATA_RECORD_LIST: String
        private set
    lateinit var DATA_CREATE_RECORD: String
        private set
    lateinit var DATA_GOT_BILL_LIST: String
        private set
    lateinit var DATA_ADD_UP_BILL: String
        private set
    lateinit var DATA_FEE_CHANGE_RECORD: String
        private set
    lateinit var DATA_FEE_CHANGE_LIST: String
        private set
    lateinit var DATA_BUILDING_FEE_DETAIL: String
        private set
    lateinit var DATA_FREE_HOUSE_LIST: String
        private set
    lateinit var DATA_SEARCH: String
        private set
    lateinit var DATA_HOUSE_FEE_CHANGE_RECORD: String
        private set
    lateinit var DATA_HOUSE_EXTRA: String
        private set
    lateinit var DATA_RECORD_REMIND: String
        private set
    lateinit var DATA_HOUSE_DETAIL: String
        private set
    lateinit var DATA_TIME_REMIND: String
        private set
    lateinit var DATA_RENTER_MES_LIST: String
        private set
    lateinit var DATA_MSG_PAGE: String
        private set
    lateinit var DATA_MY_MSG_LIST: String
        private set
    lateinit var DATA_MY_MSG_DETAIL: String
        private set
    lateinit var DATA_MSG_READ_ALL: String
        private set
    lateinit var DATA_PRECONTRACT: String
        private set
    lateinit var DATA_HOUSETYPES: String
        private set
    /**
     * This field and the seven after it have no private setter, so code outside the object can
     * reassign them after init. A later read returns whatever was assigned last, not necessarily
     * the address built below.
     */
    lateinit var DATA_RECORD_LENGTH: String
    lateinit var DATA_RECORD_ALL_LENGTH: String
    lateinit var DATA_RESET_RECORD: String
    lateinit var DATA_TIME_RECORD: String
    lateinit var DATA_TIME_RECORD_HOUSE: String
    lateinit var DATA_CREATE_TIME_RECORD: String
    lateinit var DATA_EDIT_TIME_RECORD: String
    lateinit var DATA_DELETE_TIME_RECORD: String

    /**
     * These two also keep a public setter, unlike the rest of the Setting group that follows.
     */
    lateinit var SETTING_SERVICE_FEE: String
    lateinit var SETTING_SERVICE_LIST: String
    lateinit var SETTING_CREATE_BUILDING: String
        private set
    lateinit var SETTING_EDIT_BUILDING_BASE: String
        private set
    lateinit var SETTING_EDIT_BUILDING_FLOOR: String
        private set
    lateinit var SETTING_EDIT_HOUSE_TYPE: String
        private set
    lateinit var SETTING_DELETE_BUILDING: String
        private set
    lateinit var SETTING_EDIT_BUILDING_REMARK: String
        private set
    lateinit var SETTING_DEFAULT_BUILDING: String
        private set
    lateinit var SETTING_CREATE_EXTRA_FEE: String
        private set
    lateinit var SETTING_CREATE_EXTRA: String
        private set
    lateinit var SETTING_DELETE_EXTRA: String
        private set
    lateinit var SETTING_HOUSE_NUMBER: String
        private set
    lateinit var SETTING_DELETE_HOUSE: String
        private set
    lateinit var SETTING_HOUSE_RENT_FEE: String
        private set
    lateinit var SETTING_HOUSE_AREA: String
        private set
    lateinit var SETTING_HOUSE_TYPE: String
        private set
    lateinit var SETTING_FEE_DAY_TYPE: String
        private set
    lateinit var SETTING_BUILDING_PAY_TYPE: String
        private set
    lateinit var SETTING_BUILDING_BASE_FEE: String
        private set
    lateinit var SETTING_FEE_CHANGE: String
        private set
    lateinit var SETTING_DELETE_FEE_BUILDING: String
        private set
    lateinit var SETTING_DELETE_FEE_CHANGE: String
        private set
    lateinit var USER_BASE_INFO: String
        private set
    lateinit var USER_SET_PWD_AND_INVITER: String
        private set
    lateinit var USER_UPDATE_NICK_NAME: String
        private set
    lateinit var USER_UPDATE_PROFILE_PHOTO: String
        private set
    lateinit var USER_UPLOAD_FILE: String
        private set
    lateinit var USER_AUTO_ID_CHECK: String
        private set
    lateinit var USER_HAND_ID_CHECK: String
        private set
    lateinit var USER_PAYMENTS: String
        private set
    lateinit var USER_CREATE_PAYMENT: String
        private set
    lateinit var USER_UPDATE_PAYMENT: String
        private set
    lateinit var USER_DELETE_PAYMENT: String
        private set
    lateinit var USER_UPDATE_LOGIN_PASSWORD: String
        private set
    lateinit var USER_SET_LOGIN_PASSWORD: String
        private set
    lateinit var USER_RENT_HOUSE: String
        private set
    lateinit var USER_CREATE_RENTER: String
        private set
    lateinit var USER_BACK_HOUSE: String
        private set
    lateinit var USER_UPDATE_RENDER_INFO: String
        private set
    lateinit var USER_BIND_WECHAT: String
        private set
    lateinit var USER_BIND_SUSGGEST: String
        private set
    lateinit var USER_IDINFO: String
        private set
    lateinit var WALLTE_MY_SYSTEM: String
        private set
    lateinit var WALLTE_APP_CHARGE: String
        private set
    lateinit var WALLTE_APP_WX_CHARGE: String
        private set
    lateinit var WALLTE_APP_ALIPAY_CHARGE: String
        private set
    lateinit var WALLTE_SPEND_ORDERS: String
        private set
    lateinit var WALLTE_CHARGE_ORDERS: String
        private set
    lateinit var MESSAGE_LINK_DETAIL: String
        private set
    lateinit var MESSAGE_APP_VERSION: String
        private set
    lateinit var MESSAGE_HELP_CENTER: String
        private set
    lateinit var MESSAGE_Notice: String
        private set
    lateinit var MESSAGE_ABOUT_US: String
        private set
    lateinit var HANDLE_DELAY_MSG: String
        private set
    lateinit var HANDLE_SET_REMIND_MSG: String
        private set
    lateinit var HANDLE_CREATE_STOP_MSG: String
        private set
    lateinit var HANDLE_CREATE_OTHER_MSG: String
        private set
    lateinit var HANDLE_RENT_HOUSE: String
        private set
    lateinit var HANDLE_CREATE_CONTRACT: String
        private set
    lateinit var HANDLE_AGREE_GO_ON_HOUSE: String
        private set
    lateinit var HANDLE_AGREE_BACK_HOUSE: String
        private set
    lateinit var HANDLE_DELETE_HOUSE: String
        private set
    lateinit var HANDLE_GO_ON_HOUSE: String
        private set
    lateinit var HANDLE_BACK_HOUSE: String
        private set
    lateinit var HANDLE_CONFIRM_BILL: String
        private set
    lateinit var HANDLE_CREATE_REMIND_MSG: String
        private set
    lateinit var HANDLE_UPDATE_RENTER_INFO: String
        private set
    lateinit var HANDLE_CREATE_RENTER: String
        private set
    lateinit var HANDLE_DELETE_RENTER: String
        private set
    lateinit var HANDLE_ALLOW_RENTER_EDIT: String
        private set

    lateinit var HANDLE_SCAN_RENTER_CODE: String
        private set

    lateinit var API_SUM_BILL_PAGE: String
        private set
    lateinit var API_SUM_DELAY_HOUSE_LIST: String
        private set
    lateinit var API_SUM_LIMIT_HOUSE_LIST: String
        private set
    lateinit var API_SUM_BILL_DETAIL: String
        private set
    lateinit var API_SUM_HOUSE_HISTORY_BILL: String
        private set
    lateinit var API_SUM_HISTORY_DETAIL: String
        private set
    lateinit var API_SUM_BILL: String
        private set

    lateinit var API_SUM_DELAY_BILL_LIST: String
        private set

    lateinit var API_SUM_BILL_EXTRA_DETAIL: String
        private set
    lateinit var API_SUM_HOUSE_BILL_LIST: String
        private set
    lateinit var API_SUM_BACK_DETAIL: String
        private set
    lateinit var API_SUM_RENT_DETAIL: String
        private set

    /**
     * Every lateinit declared above must be assigned in this block. Reading one that was left out
     * throws UninitializedPropertyAccessException on first use. Order within the block does not
     * matter, because each assignment reads only BASE_URL or a section root, never another
     * endpoint.
     */
    init {
        API_SUM_BACK_DETAIL = "$API_SUM/BackDetail"
        API_SUM_BILL = "$API_SUM/SumBill"
        API_SUM_BILL_DETAIL = "$API_SUM/BillDetail"
        API_SUM_BILL_EXTRA_DETAIL = "$API_SUM/BillExtraDetail"
        API_SUM_BILL_PAGE = "$API_SUM/BillPage"

        // Two distinct endpoints: API_SUM_DELAY_BILL_LIST requests SumDelayHouseList, while
        // API_SUM_DELAY_HOUSE_LIST requests DelayHouseList. The field name alone does not show
        // which path is sent.
        API_SUM_DELAY_BILL_LIST = "$API_SUM/SumDelayHouseList"
        API_SUM_DELAY_HOUSE_LIST = "$API_SUM/DelayHouseList"
        API_SUM_LIMIT_HOUSE_LIST = "$API_SUM/LimitHouseList"
        API_SUM_HOUSE_BILL_LIST = "$API_SUM/HouseBillList"
        API_SUM_HOUSE_HISTORY_BILL = "$API_SUM/HouseHistoryBill"
        API_SUM_HISTORY_DETAIL = "$API_SUM/HistoryDetail"

        API_SUM_RENT_DETAIL = "$API_SUM/RentDetail"

        CONNECT_TOKEN = "$BASE_URL/connect/token"
        OPEN_SEND_CODE = "$API_OPEN/SendCode"
        // The same SendCode action exists under both the Open and the User sections. The two
        // fields produce different addresses and are not interchangeable.
        USER_SEND_CODE = "$API_USER/SendCode"
        OPEN_CHECK_CODE = "$API_OPEN/CheckCode"
        OPEN_USER_CREATE = "$API_OPEN/UserCreate"
        OPEN_WX_APP_USER_CREATE = "$API_OPEN/WXAppUserCreate"
        OPEN_WX_APP_AUTHORIZE = "$API_OPEN/WXAppAuthorize"
        DATA_BUILDING_PAGE = "$API_DATA/BuildingPage"
        DATA_MY_BUILDINGS = "$API_DATA/MyBuildings"
        DATA_BUILDINGS = "$API_DATA/Buildings"
        DATA_MY_HOUSE_TYPE_LIST = "$API_DATA/MyHouseTypeList"
        DATA_BY_HOUSE_TYPE_LIST = "$API_DATA/ByHouseTypeList"
        DATA_HOUSE_LIST = "$API_DATA/HouseList"
        DATA_CONTRACT_LIST = "$API_DATA/ContractList"
        DATA_BUILDING_DETAIL = "$API_DATA/BuildingDetail"
        DATA_HOUSE_RENTER = "$API_DATA/HouseRenter"
        DATA_HOUSE_RENTER_DETAIL = "$API_DATA/HouseRenterDetail"
        DATA_HOUSE_BASE_DETAIL = "$API_DATA/HouseBaseDetail"
        DATA_DELAY_MSG_LIST = "$API_DATA/DelayMsgList"
        DATA_RECORD_LIST = "$API_DATA/RecordList"
        DATA_CREATE_RECORD = "$API_DATA/CreateRecord"
        DATA_GOT_BILL_LIST = "$API_DATA/GotBillList"
        DATA_ADD_UP_BILL = "$API_DATA/AddUpBill"
        DATA_FEE_CHANGE_RECORD = "$API_DATA/FeeChangeRecord"
        DATA_FEE_CHANGE_LIST = "$API_DATA/FeeChangeList"
        DATA_BUILDING_FEE_DETAIL = "$API_DATA/BuildingFeeDetail"
        DATA_FREE_HOUSE_LIST = "$API_DATA/FreeHouseList"
        DATA_SEARCH = "$API_DATA/Search"
        DATA_HOUSE_FEE_CHANGE_RECORD = "$API_DATA/HouseFeeChangeRecord"
        DATA_HOUSE_EXTRA = "$API_DATA/HouseExtra"
        DATA_RECORD_REMIND = "$API_DATA/RecordRemind"
        DATA_HOUSE_DETAIL = "$API_DATA/HouseDetail"
        DATA_TIME_REMIND = "$API_DATA/TimeRemind"
        // The field name says MES but the requested path is RenterMsgList.
        DATA_RENTER_MES_LIST = "$API_DATA/RenterMsgList"
        DATA_MSG_PAGE = "$API_DATA/MsgPage"
        DATA_MY_MSG_LIST = "$API_DATA/MyMsgList"
        DATA_MY_MSG_DETAIL = "$API_DATA/MyMsgDetail"
        DATA_MSG_READ_ALL = "$API_DATA/MsgReadAll"
        DATA_PRECONTRACT = "$API_DATA/PreContract"
        DATA_HOUSETYPES = "$API_DATA/HouseTypes"
        DATA_RECORD_LENGTH = "$API_DATA/RecordLength"
        DATA_RECORD_ALL_LENGTH = "$API_DATA/RecordAllLength"
        DATA_RESET_RECORD = "$API_DATA/ResetRecord"

        DATA_TIME_RECORD = "$API_DATA/TimeFeeList"
        DATA_TIME_RECORD_HOUSE = "$API_DATA/HouseTimeFee"
        DATA_CREATE_TIME_RECORD = "$API_DATA/CreateHouseTimeFee"
        DATA_EDIT_TIME_RECORD = "$API_DATA/EditHouseTimeFee"
        DATA_DELETE_TIME_RECORD = "$API_DATA/DeleteHouseTimeFee"

        // The field is called SERVICE_FEE, but the action requested is EditRecordService. The list
        // counterpart on the next line is RecordServiceList.
        SETTING_SERVICE_FEE = "$API_SETTING/EditRecordService"
        SETTING_SERVICE_LIST = "$API_SETTING/RecordServiceList"
        SETTING_CREATE_BUILDING = "$API_SETTING/CreateBuilding"
        SETTING_EDIT_BUILDING_BASE = "$API_SETTING/EditBuildingBase"
        SETTING_EDIT_BUILDING_FLOOR = "$API_SETTING/EditBuildingFloor"
        SETTING_EDIT_HOUSE_TYPE = "$API_SETTING/EditHouseType"
        SETTING_DELETE_BUILDING = "$API_SETTING/DeleteBuilding"
        SETTING_EDIT_BUILDING_REMARK = "$API_SETTING/EditBuildingRemark"
        SETTING_DEFAULT_BUILDING = "$API_SETTING/DefaultBuilding"
        SETTING_CREATE_EXTRA_FEE = "$API_SETTING/CreateExtraFee"
        SETTING_CREATE_EXTRA = "$API_SETTING/CreateExtra"
        // SETTING_DELETE_EXTRA points at DeleteExtraFee. Creation is split between CreateExtraFee
        // and CreateExtra, two separate paths.
        SETTING_DELETE_EXTRA = "$API_SETTING/DeleteExtraFee"
        SETTING_HOUSE_NUMBER = "$API_SETTING/HouseNumber"
        // This is the Setting section's DeleteHouse. HANDLE_DELETE_HOUSE further down requests a
        // different action under the Handle section.
        SETTING_DELETE_HOUSE = "$API_SETTING/DeleteHouse"
        SETTING_HOUSE_RENT_FEE = "$API_SETTING/HouseRentFee"
        SETTING_HOUSE_AREA = "$API_SETTING/HouseArea"
        SETTING_HOUSE_TYPE = "$API_SETTING/HouseType"
        SETTING_FEE_DAY_TYPE = "$API_SETTING/FeeDayType"
        SETTING_BUILDING_PAY_TYPE = "$API_SETTING/BuildingPayType"
        SETTING_BUILDING_BASE_FEE = "$API_SETTING/BuildingBaseFee"
        SETTING_FEE_CHANGE = "$API_SETTING/FeeChange"
        SETTING_DELETE_FEE_BUILDING = "$API_SETTING/DeleteFeeBuilding"
        SETTING_DELETE_FEE_CHANGE = "$API_SETTING/DeleteFeeChange"
        USER_BASE_INFO = "$API_USER/BaseInfo"
        USER_SET_PWD_AND_INVITER = "$API_USER/SetPwdAndInviter"
        USER_UPDATE_NICK_NAME = "$API_USER/UpdateNickName"
        USER_UPDATE_PROFILE_PHOTO = "$API_USER/UpdateProfilePhoto"
        // The only address that ends in a query string. A file-type value is appended directly
        // after the "=", so appending x gives .../api/User/UploadFile?FileType=x. Adding another
        // "?" or "/" here would change the query the server receives.
        USER_UPLOAD_FILE = "$API_USER/UploadFile?FileType="
        USER_AUTO_ID_CHECK = "$API_USER/AutoIdCheck"
        USER_HAND_ID_CHECK = "$API_USER/HandIdCheck"
        USER_PAYMENTS = "$API_USER/Payments"
        USER_CREATE_PAYMENT = "$API_USER/CreatePayment"
        USER_UPDATE_PAYMENT = "$API_USER/UpdatePayment"
        USER_DELETE_PAYMENT = "$API_USER/DeletePayment"
        USER_UPDATE_LOGIN_PASSWORD = "$API_USER/UpdateLoginPassword"
        USER_SET_LOGIN_PASSWORD = "$API_USER/SetLoginPassword"
        // RentHouse, BackHouse and CreateRenter appear under both the User and the Handle
        // sections. Each pair produces two different addresses, and the prefix of the field name
        // picks the section.
        USER_RENT_HOUSE = "$API_USER/RentHouse"
        USER_CREATE_RENTER = "$API_USER/CreateRenter"
        USER_BACK_HOUSE = "$API_USER/BackHouse"
        // The path is UpdateRenderInfo, as in the field name. HANDLE_UPDATE_RENTER_INFO below
        // requests UpdateRenterInfo under the Handle section, so the two are separate addresses.
        USER_UPDATE_RENDER_INFO = "$API_USER/UpdateRenderInfo"
        USER_BIND_WECHAT = "$API_USER/BindWechat"
        // Path segments are sent exactly as written, including spellings and capitals such as
        // Susggest here and AppWXPay below. Changing a segment changes the address that is
        // requested.
        USER_BIND_SUSGGEST = "$API_USER/Susggest"
        USER_IDINFO = "$API_USER/IdInfo"
        WALLTE_MY_SYSTEM = "$API_WALLET/MySystem"
        WALLTE_APP_CHARGE = "$API_WALLET/AppCharge"
        // The three charge addresses differ only in their last segment: AppCharge, AppWXPay and
        // AppAliPay.
        WALLTE_APP_WX_CHARGE = "$API_WALLET/AppWXPay"
        WALLTE_APP_ALIPAY_CHARGE = "$API_WALLET/AppAliPay"
        WALLTE_SPEND_ORDERS = "$API_WALLET/SpendOrders"
        WALLTE_CHARGE_ORDERS = "$API_WALLET/ChargeOrders"
        MESSAGE_LINK_DETAIL = "$API_MESSAGE/LinkDetail"
        MESSAGE_APP_VERSION = "$API_MESSAGE/AppVersion"
        MESSAGE_HELP_CENTER = "$API_MESSAGE/HelpCenter"
        // The field is named MESSAGE_Notice, but the requested path is NoticeList.
        MESSAGE_Notice = "$API_MESSAGE/NoticeList"
        MESSAGE_ABOUT_US = "$API_MESSAGE/AboutUs"
        HANDLE_DELAY_MSG = "$API_HANDLE/HandleDelayMsg"
        HANDLE_SET_REMIND_MSG = "$API_HANDLE/SetRemindMsg"
        HANDLE_CREATE_STOP_MSG = "$API_HANDLE/CreateStopMsg"
        HANDLE_CREATE_OTHER_MSG = "$API_HANDLE/CreateOtherMsg"
        HANDLE_RENT_HOUSE = "$API_HANDLE/RentHouse"
        HANDLE_CREATE_CONTRACT = "$API_HANDLE/CreateContract"
        HANDLE_AGREE_GO_ON_HOUSE = "$API_HANDLE/AgreeGoOnHouse"
        HANDLE_AGREE_BACK_HOUSE = "$API_HANDLE/AgreeBackHouse"
        // The field name says HOUSE, but the requested action is DeleteHandle, not DeleteHouse.
        HANDLE_DELETE_HOUSE = "$API_HANDLE/DeleteHandle"
        HANDLE_GO_ON_HOUSE = "$API_HANDLE/GoOnHouse"
        HANDLE_BACK_HOUSE = "$API_HANDLE/BackHouse"
        HANDLE_CONFIRM_BILL = "$API_HANDLE/ConfirmBill"
        HANDLE_CREATE_REMIND_MSG = "$API_HANDLE/CreateRemindMsg"
        HANDLE_UPDATE_RENTER_INFO = "$API_HANDLE/UpdateRenterInfo"
        HANDLE_CREATE_RENTER = "$API_HANDLE/CreateRenter"
        HANDLE_DELETE_RENTER = "$API_HANDLE/DeleteRenter"
        HANDLE_ALLOW_RENTER_EDIT = "$API_HANDLE/AllowRenterEdit"
        // This is the last endpoint assigned. Adding an endpoint takes both a lateinit declaration
        // above and an assignment in this block; without the assignment, the first read of it
        // fails.
        HANDLE_SCAN_RENTER_CODE = "$API_HANDLE/ScanRenterCode"
    }
}
