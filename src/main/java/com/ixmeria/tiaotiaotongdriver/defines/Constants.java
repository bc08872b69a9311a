/*
 * Holds every endpoint the app calls as one string constant, each a path appended to SERVER_URL.
 * Constants with %s slots are templates: a request class passes them to String.format with one
 * argument per slot, in slot order. A null argument then appears as the text "null". Constants
 * without slots are used as they stand, with their data sent as the form body.
 */
package com.ixmeria.tiaotiaotongdriver.defines;

/**
 * Server addresses. Every URL is built on SERVER_URL, which points at this machine; %s slots are
 * filled by the request classes in the order they format them.
 */
public class Constants {
    public static final String SERVER_URL = "http://localhost:8080";

    /**
     * No slots: the phone and password travel in the POST body.
     */
    public static final String LOGIN_URL = SERVER_URL + "/login";
    /**
     * One slot, the user id.
     */
    public static final String OWNER_INFO_URL = SERVER_URL + "/owner?userId=%s";
    public static final String CAPTCHA_URL = SERVER_URL + "/captcha";
    public static final String REGISTER_URL = SERVER_URL + "/register";
    public static final String RESET_PASSWORD_URL = SERVER_URL + "/password";
    public static final String UPDATE_OWNER_INFO_URL = SERVER_URL + "/owner";
    public static final String SYS_DICS_URL = SERVER_URL + "/sysDics";
    public static final String SYS_PARAMS_URL = SERVER_URL + "/sysParams";
    /**
     * Two slots in order: regionType, then parentCode. For example, regionType "2" and parentCode
     * "110000" give /regions?regionType=2&parentCode=110000.
     */
    public static final String CITY_URL = SERVER_URL + "/regions?regionType=%s&parentCode=%s";

    /**
     * Four slots in order: startPlace, endPlace, pagesize, page. A caller that swaps page and
     * pagesize gets the wrong page silently.
     */
    public static final String SEARCH_URL = SERVER_URL + "/cargos?startPlace=%s&endPlace=%s&pagesize=%s&page=%s";
    public static final String APPLY_URL = SERVER_URL + "/cargos/apply";
    public static final String DELIVER_URL = SERVER_URL + "/cargos/deliver";
    public static final String BUSINESS_URL = SERVER_URL + "/transports/current?userId=%s";
    public static final String CONFIRM_TRANSPORT_URL = SERVER_URL + "/transports/confirm?transportId=%s";
    public static final String SIGN_URL = SERVER_URL + "/transports/sign?transportId=%s";
    /**
     * Three slots: user id, page size, page.
     */
    public static final String HISTORY_URL = SERVER_URL + "/transports/history?userId=%s&pagesize=%s&page=%s";
    public static final String QUERY_RECEIPT_URL = SERVER_URL + "/receipts?transportId=%s";
    public static final String UPDATE_RECEIPT_URL = SERVER_URL + "/receipts/update?consigneeId=%s";
    public static final String UPLOAD_RECEIPT_URL = SERVER_URL + "/receipts/upload";

    public static final String ROUTE_LIST_URL = SERVER_URL + "/routes?userId=%s&vehicleId=%s";
    public static final String ROUTE_ADD_URL = SERVER_URL + "/routes/add";
    /**
     * Two slots, filled with the route's vehicleRouteId and then its id.
     */
    public static final String ROUTE_DELETE_URL = SERVER_URL + "/routes/delete?vehicleRouteId=%s&id=%s";

    public static final String IMAGE_UPLOAD_URL = SERVER_URL + "/images/upload";
    public static final String IMAGE_GET_URL = SERVER_URL + "/images?businessType=%s&businessId=%s";

    public static final String USER_MEMBER_INFO_URL = SERVER_URL + "/userMember?userId=%s&createUserId=%s";
    public static final String MEMBER_INFO_URL = SERVER_URL + "/members?memberId=%s";
    public static final String MEMBER_UPGRADE_LIST_URL = SERVER_URL + "/members/upgradeList";
    /**
     * Three slots: userMemberId, id, higherMemberId. The fee query comes before the upgrade
     * request, which takes only userMemberId.
     */
    public static final String QUERY_UPGRADE_MEMBER_URL = SERVER_URL + "/members/upgradeFee?userMemberId=%s&id=%s&higherMemberId=%s";
    public static final String QUERY_EXTEND_MEMBER_PERIOD_URL = SERVER_URL + "/members/extendFee?userMemberId=%s&id=%s";
    public static final String UPGRADE_MEMBER_URL = SERVER_URL + "/members/upgrade?userMemberId=%s";
    public static final String EXTEND_MEMBER_PERIOD_URL = SERVER_URL + "/members/extend?userMemberId=%s";

    public static final String MONEY_ACCOUNT_URL = SERVER_URL + "/account?userId=%s";
    /**
     * Five slots, the most of any template: userId, createUserId, pagesize, page, type.
     */
    public static final String TRANSACTION_HISTORY_URL = SERVER_URL + "/transactions?userId=%s&createUserId=%s&pagesize=%s&page=%s&type=%s";
    /**
     * The user id rides in the query string while the amount is posted as the form body.
     */
    public static final String WITHDRAW_URL = SERVER_URL + "/withdraw?userId=%s";

    public static final String PUSH_ID_UPLOAD_URL = SERVER_URL + "/pushId";
    public static final String UPLOAD_LOCATION_URL = SERVER_URL + "/location";
    public static final String NOTICE_URL = SERVER_URL + "/notices";
}
