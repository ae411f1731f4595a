/*
 * Turns JSON response text from the server into entity objects, lists and maps, and copies a login
 * response into the shared current-user record. Most methods that take a String pass it through
 * checkError first. checkError parses the envelope and returns the untyped "data" member only when
 * "result" equals "1"; otherwise it stores the error code and message in the static fields. The
 * caller then casts that value to JSONArray or JSONObject. parseBorrowList, phraseAllChipDetail
 * and parserWechatData read the envelope themselves instead. Each parser catches JSONException,
 * prints the stack trace and returns whatever it had built by then, so one bad element cuts a list
 * short without any signal to the caller.
 */
package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.text.TextUtils;

import com.f.xbnlkjdxcbs.entities.AllChipDetailModel;
import com.f.xbnlkjdxcbs.entities.CommentEntity;
import com.f.xbnlkjdxcbs.entities.HaveBuyModel;
import com.f.xbnlkjdxcbs.entities.MessageBorrowModel;
import com.f.xbnlkjdxcbs.entities.MessagePushModel;
import com.f.xbnlkjdxcbs.entities.OtherUserInfo;
import com.f.xbnlkjdxcbs.entities.PeopleNearModel;
import com.f.xbnlkjdxcbs.entities.ReplyEntity;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.ShoppingEntity;
import com.f.xbnlkjdxcbs.entities.WechatEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class without an instance; the only state is the pair
 * of error fields, shared by every caller.
 */
public class JsonParser {

    /**
     * Written only when a response's result is not "1" and its "error" object carries an
     * errorCode, by checkError or check. Nothing here resets it after a successful call, so it
     * keeps the last failure seen; read it right after a call came back null or empty.
     */
    public static String errorCode;
    /**
     * Follows the same rule as errorCode: it is assigned only on a failed envelope that carries
     * errorMsg, and it is never cleared, so it can hold the message from an earlier request.
     */
    public static String errorMsg;

    /**
     * Unlike the String-taking parsers, this one receives an already-extracted array. A null array
     * gives null, not an empty list. Each element must carry all six keys, because getString
     * throws when a key is missing.
     */
    public static List<ShoppingEntity> parserShopping(JSONArray jsonArray) {
        List<ShoppingEntity> list = null;
        if (jsonArray != null) {
            try {
                // The list exists only when an array was passed, so callers must handle null as
                // well as empty.
                list = new ArrayList<ShoppingEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    ShoppingEntity shopping = new ShoppingEntity();
                    shopping.setReleaselibID(jsonObj.getString("releaselibID"));
                    shopping.setBookPrice(jsonObj.getString("bookPrice"));
                    shopping.setMemberprice(jsonObj.getString("memberprice"));
                    shopping.setBookName(jsonObj.getString("bookName"));
                    shopping.setBookAuthor(jsonObj.getString("bookAuthor"));
                    shopping.setBookCoverPath(jsonObj.getString("bookCoverPath"));
                    list.add(shopping);
                }
            } catch (JSONException e) {
                // If the exception is thrown partway through the array, the returned list keeps
                // the items parsed before the bad element and drops it and everything after it.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 解析关注
     *
     * @param jsonData
     * @return
     */
    public static List<OtherUserInfo> parserFoucus(String jsonData) {
        // Created before any parsing, so the method never returns null. The list stays empty when
        // checkError yields null, which covers empty text, a result other than "1" or a missing
        // "data".
        List<OtherUserInfo> list = new ArrayList<OtherUserInfo>();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                // The cast assumes "data" is an array for this response.
                JSONArray jsonArray = (JSONArray) object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    OtherUserInfo userInfo = new OtherUserInfo();
                    // isAttention is optional here. When it is absent, the entity keeps its
                    // default; when present, only the exact string "1" gives true, so "0" or
                    // "true" both give false.
                    if (jsonObj.has("isAttention")) {
                        userInfo.setAttention("1".equals(jsonObj.getString("isAttention")));
                    }
                    userInfo.setUser_rank(jsonObj.getString("user_rank"));
                    userInfo.setUserId(jsonObj.getString("userId"));
                    // The login name is stored as the user name, and the "mailbox" key feeds the
                    // email field below.
                    userInfo.setUserName(jsonObj.getString("loginName"));
                    userInfo.setUserNick(jsonObj.getString("userNick"));
                    userInfo.setAvatar(jsonObj.getString("avatar"));
                    userInfo.setEmail(jsonObj.getString("mailbox"));
                    userInfo.setGender(jsonObj.getString("gender"));
                    userInfo.setMobileNo(jsonObj.getString("mobileNo"));
                    userInfo.setIntroduction(jsonObj.getString("introduction"));
                    list.add(userInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 书评赞
     *
     * @param jsonData
     * @return
     */
    public static List<ReplyEntity> parserSmile(String jsonData) {
        // Reuses ReplyEntity for likes. The "smileId" key fills the reply id, and content, star
        // and device fields are left unset. Every listed key is required, and the first missing
        // one ends the loop.
        List<ReplyEntity> list = new ArrayList<ReplyEntity>();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONArray jsonArray = (JSONArray) object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ReplyEntity reply = new ReplyEntity();
                    reply.setReplyId(jsonObject.getString("smileId"));
                    reply.setRecordId(jsonObject.getString("recordId"));
                    reply.setTime(jsonObject.getString("time"));
                    reply.setAvatar(jsonObject.getString("avatar"));
                    reply.setNickName(jsonObject.getString("nickName"));
                    reply.setUserName(jsonObject.getString("userName"));
                    reply.setUser_rank(jsonObject.getString("user_rank"));
                    list.add(reply);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 书评回复
     *
     * @param jsonData
     * @return
     */
    public static List<ReplyEntity> parserReply(String jsonData) {
        // Same element shape as parserSmile plus content, star and "DeviceOS". The capitalised key
        // must match exactly because getString is case-sensitive.
        List<ReplyEntity> list = new ArrayList<ReplyEntity>();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONArray jsonArray = (JSONArray) object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ReplyEntity reply = new ReplyEntity();
                    reply.setReplyId(jsonObject.getString("replyId"));
                    reply.setRecordId(jsonObject.getString("recordId"));
                    reply.setContent(jsonObject.getString("content"));
                    reply.setDeviceOS(jsonObject.getString("DeviceOS"));
                    reply.setStar(jsonObject.getString("star"));
                    reply.setTime(jsonObject.getString("time"));
                    reply.setAvatar(jsonObject.getString("avatar"));
                    reply.setNickName(jsonObject.getString("nickName"));
                    reply.setUserName(jsonObject.getString("userName"));
                    reply.setUser_rank(jsonObject.getString("user_rank"));
                    list.add(reply);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 其他人的信息
     *
     * @param jsonData
     * @return
     */
    public static OtherUserInfo parserOtherUserInfo(String jsonData) {
        // Returns a fresh object even when parsing fails or checkError returns null. A caller
        // cannot test for null to detect failure and has to look at the error fields or at an
        // unset value such as the user id.
        OtherUserInfo userInfo = new OtherUserInfo();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONObject jsonObject = (JSONObject) object;
                userInfo.setUserId(jsonObject.getString("userId"));
                userInfo.setAvatar(jsonObject.getString("avatar"));
                userInfo.setUserName(jsonObject.getString("userName"));
                userInfo.setUserNick(jsonObject.getString("userNick"));
                userInfo.setCollect(jsonObject.getString("collect"));
                userInfo.setFans(jsonObject.getString("fans"));
                // This String overload stores the "attention" value. The boolean overload at the
                // end of the block stores the isAttention flag, so both setters run for one
                // response.
                userInfo.setAttention(jsonObject.getString("attention"));
                // The "readNum" key is what fills the experience field.
                userInfo.setExperience(jsonObject.getString("readNum"));
                if (jsonObject.has("borrow")) {
                    userInfo.setBorrow(jsonObject.getString("borrow"));
                }
                userInfo.setBookNum(jsonObject.getString("bookNum"));
                userInfo.setGender(jsonObject.getString("gender"));
                // "myState" must be present and be an array. If it is missing, the exception skips
                // the rest of the block, so isAttention is never applied.
                JSONArray comment = jsonObject.getJSONArray("myState");
                // parserBookdetailComment catches its own exceptions, so a malformed comment only
                // shortens this list and does not abort the profile parse.
                List<CommentEntity> comments = parserBookdetailComment(comment);
                userInfo.setComments(comments);
                // Unlike parserFoucus, isAttention is required here; if it is missing, the catch
                // below runs after every other field has already been set.
                userInfo.setAttention("1".equals(jsonObject.getString("isAttention")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 解析书籍详情书评
     *
     * @param jsonArr
     * @return
     */
    public static List<CommentEntity> parserBookdetailComment(JSONArray jsonArr) {
        // Takes the array directly and does no envelope check. jsonArr must be non-null, since
        // only JSONException is caught below.
        List<CommentEntity> list = new ArrayList<CommentEntity>();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                CommentEntity comment = new CommentEntity();
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                // The favourite flag is true only for the exact string "1".
                comment.setIsFavorite("1".equals(jsonObj.getString("isFavorite")));
                comment.setTime(jsonObj.getString("time"));
                comment.setRecordId(jsonObj.getString("recordId"));
                comment.setLoginName(jsonObj.getString("loginName"));
                comment.setType(jsonObj.getString("type"));
                comment.setTitle(jsonObj.getString("title"));
                comment.setStar(jsonObj.getString("star"));
                comment.setDeviceOS(jsonObj.getString("DeviceOS"));
                comment.setContent(jsonObj.getString("content"));
                comment.setReply(jsonObj.getString("reply"));
                comment.setSmileNum(jsonObj.getString("smileNum"));
                comment.setBookId(jsonObj.getString("bookId"));
                comment.setBookName(jsonObj.getString("bookName"));
                comment.setBookAuthor(jsonObj.getString("bookAuthor"));
                comment.setBookCoverPath(jsonObj.getString("bookCoverPath"));
                comment.setUserId(jsonObj.getString("userId"));
                comment.setUserName(jsonObj.getString("userName"));
                comment.setAvatar(jsonObj.getString("avatar"));
                comment.setUserNick(jsonObj.getString("userNick"));
                list.add(comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析用户的书评
     *
     * @param jsonData
     * @return
     */
    public static List<CommentEntity> parserUserComment(String jsonData) {
        // Reads the same keys as parserBookdetailComment plus "user_rank", but starts from the
        // full response text and unwraps it through checkError.
        List<CommentEntity> list = new ArrayList<CommentEntity>();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONArray jsonArr = (JSONArray) object;
                for (int i = 0; i < jsonArr.length(); i++) {
                    CommentEntity comment = new CommentEntity();
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    comment.setUser_rank(jsonObj.getString("user_rank"));
                    comment.setIsFavorite("1".equals(jsonObj.getString("isFavorite")));
                    comment.setTime(jsonObj.getString("time"));
                    comment.setRecordId(jsonObj.getString("recordId"));
                    comment.setLoginName(jsonObj.getString("loginName"));
                    comment.setType(jsonObj.getString("type"));
                    comment.setTitle(jsonObj.getString("title"));
                    comment.setStar(jsonObj.getString("star"));
                    comment.setDeviceOS(jsonObj.getString("DeviceOS"));
                    comment.setContent(jsonObj.getString("content"));
                    comment.setReply(jsonObj.getString("reply"));
                    comment.setSmileNum(jsonObj.getString("smileNum"));
                    comment.setBookId(jsonObj.getString("bookId"));
                    comment.setBookName(jsonObj.getString("bookName"));
                    comment.setBookAuthor(jsonObj.getString("bookAuthor"));
                    comment.setBookCoverPath(jsonObj.getString("bookCoverPath"));
                    comment.setUserId(jsonObj.getString("userId"));
                    comment.setUserName(jsonObj.getString("userName"));
                    comment.setAvatar(jsonObj.getString("avatar"));
                    comment.setUserNick(jsonObj.getString("userNick"));
                    list.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析购书列表
     *
     * @param jsonData
     * @return
     */
    public static List<Map<String, String>> parserBuyList(String jsonData) {
        // Each element becomes a map with exactly two entries, "time" and "money", both kept as
        // strings; any other keys in the element are ignored.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONArray jsonArray = (JSONArray) object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A new map per element, so entries in the returned list never share state.
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    map.put("time", jsonObj.getString("time"));
                    map.put("money", jsonObj.getString("money"));
                    list.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析书架
     *
     * @return
     */
    public static List<ShelfBook> parserBookshelf(String jsonData) {
        // Stays null unless checkError returned data. This parser returns null on an error
        // envelope, while most others here return an empty list; an empty list means the server
        // sent an empty array.
        List<ShelfBook> list = null;
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                list = new ArrayList<ShelfBook>();
                JSONArray jsonArray = (JSONArray) object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    ShelfBook book = new ShelfBook();
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    book.setBookId(jsonObj.getString("bookId"));
                    book.setBookName(jsonObj.getString("bookName"));
                    book.setBookPrice(jsonObj.getString("bookPrice"));
                    book.setBookMemberprice(jsonObj.getString("memberprice"));
                    book.setBookFileType(jsonObj.getString("bookFileType"));
                    book.setBookAuthor(jsonObj.getString("bookAuthor"));
                    if (jsonObj.has("shareUrl")) {
                        book.setShareUrl(jsonObj.getString("shareUrl"));
                    }
                    book.setDownloadPath(jsonObj.getString("bookDownLoadPath"));
                    book.setBookCoverPath(jsonObj.getString("bookCoverPath"));
                    book.setBookType(jsonObj.getString("bookPartType"));
                    // The trial flag is derived from the type just stored: "1" gives true and any
                    // other value gives false.
                    book.setTrial("1".equals(book.getBookType()));
                    // Books built from a server response always start as non-local.
                    book.setLocal(false);
                    // The local path is computed from the book id and the extension of the
                    // download URL before any download happens, so it names where the file would
                    // go, not a file known to exist.
                    book.setBookLocalPath(FileSystem.sharedInstance().getUserBookDownloadPath(book.getBookId(),
                            Util.getExt(book.getDownloadPath())));
                    // The reading-progress object and each of its four members are optional;
                    // missing members leave the book's defaults.
                    if (jsonObj.has("rate")) {
                        JSONObject rate = jsonObj.getJSONObject("rate");
                        if (rate != null) {
                            if (rate.has("spineIndex")) {
                                // Progress numbers arrive as strings and are parsed here, e.g. "3"
                                // gives chapter 3. A non-numeric value throws
                                // NumberFormatException before the book is added, so it is lost
                                // along with every later element.
                                book.setReadingChapter(Integer.parseInt(rate.getString("spineIndex")));
                            }
                            if (rate.has("pageInSpine")) {
                                book.setReadingCurrentPage(Integer.parseInt(rate.getString("pageInSpine")));
                            }
                            if (rate.has("totalInSpine")) {
                                book.setReadingTotalPage(Integer.parseInt(rate.getString("totalInSpine")));
                            }
                            if (rate.has("readingProgress")) {
                                // For example "0.25" becomes 0.25f.
                                book.setReadingProgress(Float.parseFloat(rate.getString("readingProgress")));
                            }
                        }
                    }
                    list.add(book);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析个人用户信息
     *
     * @param jsonData
     * @return
     */
    public static boolean prepareLogin(String jsonData) {
        // Fills the shared UserManager.currentUserInfo in place and reports success. It returns
        // true only when every required key was read. It returns false without touching the record
        // when checkError yields null.
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONObject dataArr = (JSONObject) object;
                // The setters run one by one, so a missing later key leaves the record
                // half-updated until the catch below wipes it.
                UserManager.currentUserInfo.setIconUrl(dataArr.getString("avatar"));
                UserManager.currentUserInfo.setBalance(dataArr.getString("balance"));
                UserManager.currentUserInfo.setAttention(dataArr.getString("attention"));
                UserManager.currentUserInfo.setFans(dataArr.getString("fans"));
                UserManager.currentUserInfo.setUserId(dataArr.getString("userId"));
                UserManager.currentUserInfo.setUserAccount(dataArr.getString("loginName"));
                UserManager.currentUserInfo.setUserNick(dataArr.getString("userNick"));
                UserManager.currentUserInfo.setNote(dataArr.getString("note"));
                UserManager.currentUserInfo.setCollect(dataArr.getString("collect"));
                UserManager.currentUserInfo.setReadNum(dataArr.getString("readNum"));
                UserManager.currentUserInfo.setBookNum(dataArr.getString("bookNum"));
                if (dataArr.has("introduction")) {
                    // "introduction" is optional and is stored as the signature; when it is
                    // absent, the previous signature stays.
                    UserManager.currentUserInfo.setSign(dataArr.getString("introduction"));
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clears the partially written record so the app is never left with a mix of old and
            // new user data after a failed parse.
            UserManager.currentUserInfo.clean();
        }
        return false;
    }

    /**
     * 用于检错
     */
    public static Object checkError(String jsonData) throws JSONException {
        // Null or empty text returns null without touching errorCode or errorMsg.
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        // Malformed text, or a missing "result" below, throws to the caller; this method does not
        // catch, and every parser that calls it wraps it in its own try.
        JSONObject jsonObject = new JSONObject(jsonData);
        // getString turns a numeric value into text, so both "1" and the number 1 pass the check
        // below.
        String result = jsonObject.getString("result");
        if ("1".equals(result)) {
            // A successful result without "data" also returns null, leaving the error fields
            // unchanged; callers see the same null as for a failure.
            if (jsonObject.has("data")) {
                // Returned untyped; each caller casts it to the array or object it expects.
                return jsonObject.get("data");
            }
        } else {
            // Only the members present in the error object are overwritten, so a missing errorMsg
            // keeps whatever message an earlier call stored.
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                if (error.has("errorMsg")) {
                    errorMsg = error.getString("errorMsg");
                }
                if (error.has("errorCode")) {
                    errorCode = error.getString("errorCode");
                }
            }
        }
        return null;
    }

    /**
     * 用于检错
     */
    public static Object check(String jsonData, Context context) throws JSONException {
        // Works like checkError but also shows the error message as a toast; the Context is used
        // only for that toast.
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(jsonData);
        String result = jsonObject.getString("result");
        if ("1".equals(result)) {
            if (jsonObject.has("data")) {
                return jsonObject.get("data");
            }
        } else {
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");

                // When both members exist and the code is "222" with that exact message text, the
                // method returns null early with no toast. The two fields have already been
                // updated by then.
                if (error.has("errorMsg") && error.has("errorCode")) {
                    errorCode = error.getString("errorCode");
                    errorMsg = error.getString("errorMsg");
                    if (errorCode.equals("222") && errorMsg.equals("回复失败")) {
                        return null;
                    }
                }

                // In the general path the message is stored before the toast so the toast shows
                // the current response's message.
                if (error.has("errorMsg")) {
                    errorMsg = error.getString("errorMsg");
                }
                // A toast is shown only when the response has an "error" object. If that object
                // lacks errorMsg, the toast shows whatever errorMsg still holds from an earlier
                // call.
                Util.showToast(context, errorMsg);
                // errorCode is updated after the toast, so it reflects this response only once the
                // toast call has returned.
                if (error.has("errorCode")) {
                    errorCode = error.getString("errorCode");
                }
            }
        }
        return null;
    }

    /**
     * 解析附近的人
     *
     * @param jsonData
     * @return
     */
    public static List<PeopleNearModel> parserNearByPersion(String jsonData) {
        // The list is never null and stays empty on any envelope failure.
        List<PeopleNearModel> list = new ArrayList<PeopleNearModel>();

        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONArray jsonArray = (JSONArray) object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    // loginName, userName, user_rank, distance and the four book keys are
                    // required. Avatar, introduction, gender, starNum and countNum are optional
                    // and stay null when absent.
                    String loginName = jsonObj.getString("loginName");
                    String userName = jsonObj.getString("userName");
                    String iconUrl = null;
                    if (jsonObj.has("avatar")) {
                        iconUrl = jsonObj.getString("avatar");
                    }
                    String sign = null;
                    if (jsonObj.has("introduction")) {
                        sign = jsonObj.getString("introduction");
                    }
                    String sex = null;
                    if (jsonObj.has("gender")) {
                        sex = jsonObj.getString("gender");
                    }
                    String star = null;
                    if (jsonObj.has("starNum")) {
                        star = jsonObj.getString("starNum");
                    }
                    String people = null;
                    if (jsonObj.has("countNum")) {
                        people = jsonObj.getString("countNum");
                    }
                    String grade = jsonObj.getString("user_rank");
                    String distance = jsonObj.getString("distance");
                    String bookId = jsonObj.getString("bookId");
                    String bookName = jsonObj.getString("bookName");
                    String bookAuthor = jsonObj.getString("bookAuthor");
                    String imageUrl = jsonObj.getString("bookCoverPath");
                    // All values are read into locals first, so a missing required key throws
                    // before any model is created for this element.
                    PeopleNearModel model = new PeopleNearModel();
                    model.setLoginName(loginName);
                    model.setUsetName(userName);
                    model.setIconUrl(iconUrl);
                    model.setDistance(distance);
                    model.setBookId(bookId);
                    model.setBookName(bookName);
                    model.setBookAuthor(bookAuthor);
                    model.setBookCoverPath(imageUrl);
                    model.setSign(sign);
                    model.setSex(sex);
                    model.setGrade(grade);
                    model.setStar(star);
                    model.setPeople(people);

                    list.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析我购买的
     *
     * @param jsonData
     * @return
     */
    public static List<HaveBuyModel> parseBorrowList(String jsonData) {
        // Reads the envelope itself instead of using checkError, so a failed response leaves
        // errorCode and errorMsg untouched and simply yields an empty list.
        List<HaveBuyModel> buyModels = new ArrayList<HaveBuyModel>();
        try {
            // There is no empty-text shortcut here. An empty string makes the constructor throw
            // JSONException, which is caught below, giving an empty list.
            JSONObject dataArr = new JSONObject(jsonData);
            String result = dataArr.getString("result");
            if ("1".equals(result)) {
                // With result "1", "data" must be an array, or the whole list comes back empty.
                JSONArray array = dataArr.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    String bookId = null;
                    String bookName = null;
                    String bookAuthor = null;
                    String bookFileType = null;
                    String status = null;
                    String bookCoverPath = null;
                    String beginTime = null;
                    String endTime = null;
                    String userName = null;
                    String recordId = null;
                    String bookClass = null;
                    String bookBorrower = null;
                    String bookAvater = null;

                    JSONObject jsonObject = array.getJSONObject(i);
                    bookId = jsonObject.getString("bookId");
                    bookName = jsonObject.getString("bookName");
                    bookAuthor = jsonObject.getString("bookAuthor");
                    bookFileType = jsonObject.getString("bookFileType");
                    status = jsonObject.getString("status");
                    bookCoverPath = jsonObject.getString("bookCoverPath");
                    // Both times are cut to at most their first ten characters; for example, a
                    // 19-character value keeps only characters 0 through 9.
                    beginTime = getTimeString(jsonObject.getString("beginTime"));
                    endTime = getTimeString(jsonObject.getString("endTime"));
                    userName = jsonObject.getString("userName");
                    // This response uses "recordID" with a capital ID, unlike the "recordId" key
                    // elsewhere in this class.
                    recordId = jsonObject.getString("recordID");
                    // bookClass, borrower and avatar are optional and stay null when absent; every
                    // other key is required.
                    if (jsonObject.has("bookClass")) {
                        bookClass = jsonObject.getString("bookClass");
                    }
                    if (jsonObject.has("borrower")) {
                        bookBorrower = jsonObject.getString("borrower");
                    }
                    if (jsonObject.has("avatar")) {
                        bookAvater = jsonObject.getString("avatar");
                    }

                    HaveBuyModel model = new HaveBuyModel();
                    model.setBookId(bookId);
                    model.setBookName(bookName);
                    model.setBookAuthor(bookAuthor);
                    model.setBookFileType(bookFileType);
                    model.setStatus(status);
                    model.setBookCoverPath(bookCoverPath);
                    model.setBeginTime(beginTime);
                    model.setEndTime(endTime);
                    model.setRecordId(recordId);
                    model.setBookClass(bookClass);
                    model.setBookBorrower(bookBorrower);
                    model.setBookAvater(bookAvater);
                    // The "userName" key fills the borrower name, while the separate "borrower"
                    // key fills bookBorrower.
                    model.setBorrowerName(userName);
                    buyModels.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buyModels;
    }

    /**
     * Null or empty input is returned as is. Text of ten characters or fewer is unchanged, and
     * longer text keeps its first ten characters, e.g. a 16-character value keeps positions 0
     * through 9.
     */
    private static String getTimeString(String time) {
        String timeStr = time;
        if (!TextUtils.isEmpty(time)) {
            if (time.length() > 10) {
                timeStr = time.substring(0, 10);
            } else {
                timeStr = time;
            }
        }
        return timeStr;
    }

    /**
     * 获取朋友圈评论体
     *
     * @param jsonData
     * @return
     */
    public static List<CommentEntity> parserAllChipCommtent(String jsonData) {
        // Uses a different key set from the other comment parsers: "id" and "cid", and "addTime"
        // as the time. DeviceOS is optional here although it is required elsewhere.
        List<CommentEntity> list = new ArrayList<CommentEntity>();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONArray jsonArr = (JSONArray) object;
                for (int i = 0; i < jsonArr.length(); i++) {
                    CommentEntity comment = new CommentEntity();
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    comment.setId(jsonObj.getString("id"));
                    comment.setCid(jsonObj.getString("cid"));
                    comment.setLoginName(jsonObj.getString("loginName"));
                    comment.setTime(jsonObj.getString("addTime"));
                    comment.setTitle(jsonObj.getString("title"));
                    comment.setContent(jsonObj.getString("content"));
                    comment.setStar(jsonObj.getString("star"));
                    if (jsonObj.has("DeviceOS")) {
                        comment.setDeviceOS(jsonObj.getString("DeviceOS"));
                    }
                    comment.setAvatar(jsonObj.getString("avatar"));
                    comment.setUserNick(jsonObj.getString("userNick"));
                    list.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取朋友圈详情
     *
     * @param jsonData
     * @return
     */
    public static AllChipDetailModel phraseAllChipDetail(String jsonData) {
        // Returns null unless the envelope parses and result is "1". Because the model is created
        // before its fields are read, a missing key returns a partially filled model, not null.
        // The error fields are never written.
        AllChipDetailModel detailModel = null;
        try {
            JSONObject dataArr = new JSONObject(jsonData);
            if ("1".equals(dataArr.getString("result"))) {
                // Here "data" must be an object; an array or a missing member throws and leaves
                // detailModel null.
                JSONObject jsonObject = dataArr.getJSONObject("data");
                detailModel = new AllChipDetailModel();
                detailModel.setId(jsonObject.getString("id"));
                detailModel.setReleaselibID(jsonObject.getString("releaselibID"));
                // "piclinks" is stored as one string, with no splitting into separate links.
                detailModel.setPicLink(jsonObject.getString("piclinks"));
                detailModel.setTitle(jsonObject.getString("title"));
                detailModel.setStatus(jsonObject.getString("status"));
                detailModel.setContentDes(jsonObject.getString("contentdes"));
                detailModel.setAddTime(jsonObject.getString("addTime"));
                detailModel.setPubTime(jsonObject.getString("pubtime"));
                detailModel.setHitCount(jsonObject.getString("hitcount"));
                detailModel.setStarTime(jsonObject.getString("startime"));
                detailModel.setEndTime(jsonObject.getString("endTime"));
                detailModel.setUsers(jsonObject.getString("users"));
                detailModel.setUserReal(jsonObject.getString("userReal"));
                // The comment, like and share counts come from "usersComment", "usersOk" and
                // "usersshare", and all are kept as strings.
                detailModel.setCommentCount(jsonObject.getString("usersComment"));
                detailModel.setOkCount(jsonObject.getString("usersOk"));
                detailModel.setShareCount(jsonObject.getString("usersshare"));
                detailModel.setShareUrl(jsonObject.getString("shareURL"));
                detailModel.setBookAuthor(jsonObject.getString("bookAuthor"));
                detailModel.setBookAuthordes(jsonObject.getString("bookAuthordes"));
                detailModel.setBookContent(jsonObject.getString("bookContent"));
                detailModel.setBookCoverPath(jsonObject.getString("bookCoverPath"));
                detailModel.setBookDownLoadPath(jsonObject.getString("bookDownLoadPath"));
                detailModel.setBookFileType(jsonObject.getString("bookFileType"));
                detailModel.setBookName(jsonObject.getString("bookName"));
                detailModel.setCategoryName(jsonObject.getString("categoryName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailModel;
    }

    /**
     * 解析微信参数
     *
     * @param jsonData
     * @return
     */
    public static WechatEntity parserWechatData(String jsonData) {
        // Always returns a non-null entity. When the envelope fails or result is not "1", every
        // field is left at the entity's defaults.
        WechatEntity entity = new WechatEntity();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if ("1".equals(jsonObject.getString("result"))) {
                // "data" is read as text and parsed again; getString on a nested object yields its
                // JSON text, which the next constructor turns back into an object.
                String jsonData2 = jsonObject.getString("data");
                JSONObject jsonObject2 = new JSONObject(jsonData2);
                if (jsonData2 != null) {
                    // appid and partnerid are required, and a missing one aborts the rest. The
                    // other four use optString, which gives an empty string when a key is absent.
                    entity.setAppid(jsonObject2.getString("appid"));
                    entity.setPartnerid(jsonObject2.getString("partnerid"));
                    entity.setNoncestr(jsonObject2.optString("noncestr"));
                    entity.setSign(jsonObject2.optString("sign"));
                    entity.setPrepayid(jsonObject2.optString("prepayid"));
                    entity.setTimestamp(jsonObject2.optString("timestamp"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 解析借阅信息
     *
     * @param jsonData
     * @return
     */
    public static List<MessageBorrowModel> parserBorrowMessage(String jsonData) {
        // Never returns null. Every key is optional, so an element with none of them still adds a
        // model holding only defaults.
        List<MessageBorrowModel> messageList = new ArrayList<MessageBorrowModel>();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONArray array = (JSONArray) object;
                for (int i = 0; i < array.length(); i++) {
                    MessageBorrowModel model = new MessageBorrowModel();
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.has("Id")) {
                        // "Id" and "Type" are read with getInt, which also accepts numeric strings
                        // such as "12". Non-numeric text throws, ending the loop with the earlier
                        // messages kept.
                        model.setId(jsonObject.getInt("Id"));
                    }
                    if (jsonObject.has("content")) {
                        model.setContent(jsonObject.getString("content"));
                    }
                    if (jsonObject.has("Type")) {
                        model.setType(jsonObject.getInt("Type"));
                    }
                    if (jsonObject.has("avatar")) {
                        model.setAvatar(jsonObject.getString("avatar"));
                    }
                    if (jsonObject.has("nickName")) {
                        model.setNickName(jsonObject.getString("nickName"));
                    }
                    if (jsonObject.has("time")) {
                        model.setTime(jsonObject.getString("time"));
                    }
                    if (jsonObject.has("loginName")) {
                        model.setLoginName(jsonObject.getString("loginName"));
                    }
                    // "newreply" and "oldreply" are both optional strings stored as given.
                    if (jsonObject.has("newreply")) {
                        model.setNewreply(jsonObject.getString("newreply"));
                    }
                    if (jsonObject.has("oldreply")) {
                        model.setOldreply(jsonObject.getString("oldreply"));
                    }

                    messageList.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageList;

    }

    /**
     * 解析推送信息
     *
     * @param jsonData
     * @return
     */
    public static List<MessagePushModel> parserPushMessage(String jsonData) {
        // Like parserBorrowMessage, every key is optional, but all of them, including "type", are
        // kept as strings.
        List<MessagePushModel> messageList = new ArrayList<MessagePushModel>();
        try {
            Object object = checkError(jsonData);
            if (object != null) {
                JSONArray array = (JSONArray) object;
                for (int i = 0; i < array.length(); i++) {
                    MessagePushModel model = new MessagePushModel();
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.has("type")) {
                        model.setType(jsonObject.getString("type"));
                    }
                    if (jsonObject.has("image")) {
                        model.setImage(jsonObject.getString("image"));
                    }
                    if (jsonObject.has("title")) {
                        model.setTitle(jsonObject.getString("title"));
                    }
                    if (jsonObject.has("content")) {
                        model.setContent(jsonObject.getString("content"));
                    }
                    if (jsonObject.has("time")) {
                        model.setTime(jsonObject.getString("time"));
                    }
                    if (jsonObject.has("bookId")) {
                        model.setBookId(jsonObject.getString("bookId"));
                    }
                    if (jsonObject.has("contentUrl")) {
                        model.setContentUrl(jsonObject.getString("contentUrl"));
                    }
                    // Each element adds one model, even an empty one, so the list length always
                    // matches the array length when no exception occurs.
                    messageList.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageList;

    }

}
