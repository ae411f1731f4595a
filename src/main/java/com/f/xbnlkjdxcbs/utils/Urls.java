/*
 * Holds the server addresses and the full endpoint URLs of the app as string constants, built by
 * joining a base address with a path when the class loads. Two bases are used: host for the
 * endpoints directly under it, and hostUrl for the portal pages and the mobile-api groups, which
 * get their own host_* prefixes. Nearly every endpoint ends in "?", so callers append query
 * parameters straight after it. Only siteId can change at runtime.
 */
package com.f.xbnlkjdxcbs.utils;

public class Urls {
    /**
     * host and hostUrl are compile-time constants, so every final field built from them is one
     * too, and Java copies its value into each class that reads it; after editing a base, those
     * classes need recompiling as well.
     */
    public static final String host = "http://reader.example/";

    /**
     * Not final, so it can be reassigned at runtime and every read sees the current value, unlike
     * the constants here.
     */
    public static String siteId="32";

    /**
     * SITE_ID and PAGE_SIZE hold parameter names, not values.
     */
    public static final String SITE_ID = "siteId";
    public static final String PAGE_SIZE = "pageSize";
    /**
     * Starts with "&", so it must follow at least one parameter already written after the "?":
     * loginUrl + "a=1" + TOKEN + "t" gives ".../mobileMember/loginIn.do?a=1&token=t".
     */
    public static final String TOKEN = "&token=";

      /**
       * No trailing slash, so every path joined to it begins with "/".
       */
      public static final String hostUrl =  "http://press.example";

    /**
     * bookStoreUrl already carries the query "app=1", so further parameters need a leading "&";
     * weChatStoreUrl ends in "?" like the endpoints.
     */
    public static final String bookStoreUrl = hostUrl + "/portal/sites/site-102/pages/index.html?app=1";
    public static final String weChatStoreUrl = hostUrl + "/portal/sites/site-111/pages/bookdetail.html?";

    public static final String host_test = hostUrl + "/portal/mobile-api/";
    public static final String host_book = hostUrl + "/portal/mobile-api/mobileBook/";
    public static final String host_member = hostUrl + "/portal/mobile-api/mobileMember/";
    public static final String host_pay = hostUrl + "/portal/mobile-api/mobilePay/";
    public static final String host_cart = hostUrl + "/portal/mobile-api/mobileCart/";
    public static final String host_comment = hostUrl + "/portal/mobile-api/comment/";
    public static final String host_friend = hostUrl+ "/portal/mobile-api/bookFriendInfo/";

    public static final String loginUrl = host_member + "loginIn.do?";
    public static final int BigSize = 1000;
    public static final int pageSize = 200;

    /**
     * These endpoints use host, not hostUrl.
     */
    public static final String userregisterUrl = host + "register.do?";

    public static final String collectionUrl = host + "collectbook.do?";
    public static final String addrecordUrl = host + "addComment.do?";

    /**
     * Same "addComment.do?" path as addrecordUrl, but under host_comment, so the two are different
     * URLs.
     */
    public static final String addrecordUrls = host_comment + "addComment.do?";

    public static final String replyUrl = host + "reply.do?";
    public static final String addRate = host + "addRate.do?";
    public static final String addMark = host + "addMark.do?";
    public static final String checkVirsion = host + "andriodUpdate.do?";
    public static final String buyRecords = host + "buyRecords.do?";
    public static final String MessageUrl = host + "getwhetherlook.do?";
    public static final String newbuyBookUrl = host_book + "buyBook.do?";
    public static final String exerienceUrl = host_member + "getMyExperience.do?";

    public static final String getCollectListUrl = host_member + "getCollectList.do?";
    public static final String getBookShelfListUrl = host_member + "getBookShelfList.do?";

    public static final String addBookShelfUrl = host_member + "addBookShelf.do?";

    public static final String addCollectUrl = host_member + "addCollect.do?";


    public static final String emailRegisterUrl = host_member + "registerSys.do?";
    public static final String setPassword1 = host_member + "setPassword1.do?";


    public static final String editInfoUrl = host_member + "editMemberByName.do?";

    public static final String memberInfoUrl = host_member + "getMemberByName.do?";

    public static final String bookDetailUrl = host_book + "getBookDetail.do?";


    public static final String getNearByInfoUrl = host_friend + "getNearByInfo.do?";

    public static final String getMyInfoUrl = host_friend + "getMyFriendInfo.do?";

    public static final String upLoadHeadPicUrl = host_member + "uploadHeadPic.do?";

    public static final String getRelationNameListUrl = host_member + "getRelationNameList.do?";


    public static final String addOrCancelLike = host_friend + "addOrCancelLike.do?";

    public static final String attendFriendUrl = host_friend + "attendFriend.do?";

    public static final String getSomeUserListUrl = host_member + "getSomeUserList.do?";
    /**
     * sendRegisterMsg and sendLossPassMsg are the same string; the two uses can differ only in the
     * parameters appended.
     */
    public static final String sendRegisterMsg = host_member + "sendMessageYanBian.do?";
    public static final String sendLossPassMsg = host_member + "sendMessageYanBian.do?";
    public static final String registerByMobile = host_member + "registerByMobile.do?";
    public static final String comments = host_comment + "comments.do?";
    public static final String queryCommentList = host_comment + "queryCommentsByParentId.do?";
    public static final String isCommentLike = host_comment + "isCommentLike.do?";
    public static final String addOrDeleteCart = host_cart + "addOrDeleteCart.do?";

    public static final String getBookCircleInfoUrl = host_friend + "getBookCircleInfo.do?";
    public static final String getMessageListUrl = host_friend + "getMessageList.do?";


    public static final String havaBuyListUrl = host_member + "getBuyEbook.do?";
    public static final String getCartList = host_cart + "getCartList.do?";


    public static final String getRechargeInfo = host_book + "getRechargeInfo.do?";
    /**
     * payAli and rechargeVirtualCoinUrl share the file name "rechargeVirtualCoin.do?" but sit
     * under different prefixes, so they are distinct URLs.
     */
    public static final String payAli = host_pay + "rechargeVirtualCoin.do?";
    public static final String rechargeVirtualCoinUrl = host_friend + "rechargeVirtualCoin.do?";


    public static final String clearMessage = host_member + "clearMessage.do?";

    public static final String getCounponsByName = host_member + "getCounponsByName.do?";

    public static final String findPassword = host_member + "findPassword.do?";
    public static final String pickCoupons = host_member + "pickCoupons.do?";
    public static final String modifyPassword = host_member + "modifyPassword.do?";


    public static final String getCouponByCart = host_book + "getCouponByCart.do?";

    public static final String deleteBookShelf = host_member + "deleteBookShelf.do?";

    public static final String updateBookDownload = host_book + "updateBookDownload.do?";

    public static final String checkToken = host_member + "checkToken.do?";

    public static final String ohterLogin = host_member + "authLogin.do?";

    public static final String getMessageCount = host_member + "getMessageCount.do?";

    public static final String getFriendInfo = host_friend + "getMyAndFriendInfo.do?";
}
