/*
 * Turns server JSON responses into the app's model objects and lists, and copies a login response
 * into UserManager.currentUserInfo. Most parsers that take a raw response string first call
 * checkError. On a "result" of "1" it returns the "data" value; otherwise it stores errorMsg and
 * errorCode in static fields and shows a toast. parserOtherUserInfo calls check instead, which
 * reads the error details from "data". The parsers that take a JSONArray expect data that is
 * already unwrapped, and they show no toast. Every parser catches JSONException, prints it and
 * returns what it had built by then: null for some, an empty or partly filled list or model for
 * others.
 */
package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.text.TextUtils;

import com.f.xbnlkjdxcbs.entities.HaveBuyModel;
import com.f.xbnlkjdxcbs.entities.LivenessBean;
import com.f.xbnlkjdxcbs.entities.MessageBorrowModel;
import com.f.xbnlkjdxcbs.entities.OtherUserInfoNew;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.ShoppingEntity;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.model.CollectionModel;
import com.f.xbnlkjdxcbs.model.CouponModel;
import com.f.xbnlkjdxcbs.model.ExerciseModel;
import com.f.xbnlkjdxcbs.model.FocusAndFansModel;
import com.f.xbnlkjdxcbs.model.NearByModel;
import com.f.xbnlkjdxcbs.model.UserDataModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json帮助类
 */
public class JsonParserUtil
{
	/**
	 * Last error message from a failed response, shared by every call in the process. Nothing in
	 * this class resets it, so after a successful call it still holds the previous failure's text.
	 */
	public static String errorMsg;

	/**
	 * Last error code, kept the same way as errorMsg. It is only written when the error object has
	 * an errorCode key, so a new message can end up paired with an older code.
	 */
	public static String errorCode;

	// 截取年月日
	private static String getTimeString(String time)
	{
		// Keeps only the first ten characters, the date part of a timestamp: "1990-05-01 08:00:00"
		// becomes "1990-05-01". Strings of ten characters or fewer, empty strings and null come
		// back unchanged.
		if (!TextUtils.isEmpty(time) && time.length() > 10)
		{
			return time.substring(0, 10);
		}
		return time;
	}

	public static Object checkError(String json, Context context) throws JSONException
	{
		// An empty or null body yields null with no toast, the same result callers get for a
		// failed response.
		if (TextUtils.isEmpty(json))
		{
			return null;
		}
		JSONObject obj = new JSONObject(json);

		// getString throws JSONException when "result" is absent, so such a body goes to the
		// caller's catch block instead of the error branch. Only the text "1" counts as success; a
		// numeric 1 is rendered as "1" and also passes.
		if ("1".equals(obj.getString("result")))
		{
			if (obj.has("data"))
			{
				// Returns the raw value, a JSONObject or a JSONArray depending on the endpoint.
				// Each caller casts it to the shape it expects, and a mismatch raises
				// ClassCastException, which their JSONException handlers do not catch.
				return obj.get("data");
			}
		}
		else
		{
			// 所有错误信息在这统一解析
			if (obj.has("error"))
			{
				// getJSONObject throws if "error" is not an object, so that case also ends in the
				// caller's catch block, without a toast.
				JSONObject errorObj = obj.getJSONObject("error");
				if (errorObj.has("errorMsg"))
				{
					errorMsg = errorObj.getString("errorMsg");
				}
				if (errorObj.has("errorCode"))
				{
					errorCode = errorObj.getString("errorCode");
				}
				// The server's "登录失效" message is replaced by a longer prompt. Any other message is
				// shown as is; when the error object has no errorMsg, the toast repeats whatever
				// errorMsg held from an earlier call.
				if ("登录失效".equals(errorMsg))
				{
					Util.showToast(context, "登录失效，请重新登录");
				}
				else
				{
					Util.showToast(context, errorMsg);
				}
			}
		}
		// Null here covers a success without a "data" key as well as every failure, so null alone
		// does not tell callers which one happened.
		return null;
	}

	/**
	 * Same contract as checkError, but with a different error layout; parserOtherUserInfo is the
	 * caller in this class.
	 */
	public static Object check(String json, Context context) throws JSONException
	{
		if (TextUtils.isEmpty(json))
		{
			return null;
		}
		JSONObject obj = new JSONObject(json);

		if ("1".equals(obj.getString("result")))
		{
			if (obj.has("data"))
			{
				return obj.get("data");
			}
		}
		else
		{
			// 所有错误信息在这统一解析
			if (obj.has("error"))
			{
				// The branch is entered on an "error" key, but the details are read from the
				// "data" object. A missing or non-object "data" makes getJSONObject throw to the
				// caller.
				JSONObject errorObj = obj.getJSONObject("data");
				if (errorObj.has("errorMsg") && errorObj.has("errorCode"))
				{
					errorCode = errorObj.getString("errorCode");
					errorMsg = errorObj.getString("errorMsg");
					// A reply failure with code 222 and exactly "回复失败" returns quietly without a
					// toast, while errorMsg and errorCode keep those values.
					if(errorCode.equals("222") && errorMsg.equals("回复失败"))
					{
						return null;
					}
				}
				if (errorObj.has("errorMsg"))
				{
					errorMsg = errorObj.getString("errorMsg");
				}
				// Same expired-login substitution as in checkError. A missing errorMsg shows the
				// stale message from an earlier call.
				if ("登录失效".equals(errorMsg))
				{
					Util.showToast(context, "登录失效，请重新登录");
				}
				else
				{
					Util.showToast(context, errorMsg);
				}
				if (errorObj.has("errorCode"))
				{
					errorCode = errorObj.getString("errorCode");
				}
			}
		}
		return null;
	}

	/**
	 * 登录
	 */
	public static boolean prepareLogin(String json, Context context)
	{
		// Returns true only when "result" is "1" and "data" holds an object. Every other path,
		// including the error branch and any exception, falls through to false.
		try
		{
			JSONObject obj = new JSONObject(json);

			if ("1".equals(obj.getString("result")))
			{
				if (obj.has("data"))
				{
					JSONObject user = obj.getJSONObject("data");
					if (user != null)
					{
						// getString turns a JSON null into the text "null", so both an empty
						// picture and a null picture leave the previously stored icon URL in
						// place.
						if (!TextUtils.isEmpty(user.getString("picture")) && !user.getString("picture").equals("null"))
						{
							UserManager.currentUserInfo.setIconUrl(user.getString("picture"));
						}
						// getDouble yields a double, so a balance of 12 is stored as "12.0". The
						// id, attendNum and fansNum go through getInt and carry no decimal point.
						UserManager.currentUserInfo.setBalance(user.getDouble("virtualCoin") + "");
						UserManager.currentUserInfo.setUserId(user.getInt("id") + "");
						UserManager.currentUserInfo.setUserAccount(user.getString("loginName"));
						UserManager.currentUserInfo.setUserNick(user.getString("nickName"));
						if (user.has("introduction"))
						{
							UserManager.currentUserInfo.setSign(user.getString("introduction"));
						}
						UserManager.currentUserInfo.setAttention(user.getInt("attendNum") + "");
						UserManager.currentUserInfo.setFans(user.getInt("fansNum") + "");
						// collectNum and bookNum are stored exactly as getString renders them, so
						// a JSON null here becomes "null" instead of failing like the getInt
						// counts.
						UserManager.currentUserInfo.setCollect(user.getString("collectNum"));
						UserManager.currentUserInfo.setBookNum(user.getString("bookNum"));
						if (user.has("experience"))
						{
							// Experience is a fraction shown as a percentage with two decimals:
							// "0.1234" gives 12.34 and then "12.34%", and "0.5" gives "50.00%". An
							// empty value gives "0%". A non-numeric value throws
							// NumberFormatException, which the JSONException handler does not
							// catch. If the key is absent, the stored value is left as it was.
							String prestige = user.getString("experience");
							if (!TextUtils.isEmpty(prestige))
							{
								Float f = Float.parseFloat(prestige);
								DecimalFormat df = new DecimalFormat("#0.00");
								UserManager.currentUserInfo.setReadNum(df.format(f * 100) + "%");
							}
							else
							{
								UserManager.currentUserInfo.setReadNum("0%");
							}
						}
						// optString gives "" when payPoints is absent, so this is the one user
						// field that cannot abort the login.
						UserManager.currentUserInfo.setPayPoints(user.optString("payPoints"));

						// The token sits at the top level of the response, next to "data", not
						// inside the user object. An empty token keeps the one already stored.
						if (obj.has("token"))
						{
							if (!TextUtils.isEmpty(obj.getString("token")))
							{
								UserManager.currentUserInfo.setToken(obj.getString("token"));
							}
						}
						return true;
					}
				}
			}
			else
			{
				// 所有错误信息在这统一解析
				if (obj.has("error"))
				{
					// Same failure handling as checkError, repeated inline so that this method can
					// report false instead of null.
					JSONObject errorObj = obj.getJSONObject("error");
					if (errorObj.has("errorMsg"))
					{
						errorMsg = errorObj.getString("errorMsg");
					}
					if (errorObj.has("errorCode"))
					{
						errorCode = errorObj.getString("errorCode");
					}
					if ("登录失效".equals(errorMsg))
					{
						Util.showToast(context, "登录失效，请重新登录");
					}
					else
					{
						Util.showToast(context, errorMsg);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// A missing or mistyped required key (id, loginName, nickName, virtualCoin, attendNum,
			// fansNum, collectNum, bookNum) lands here after earlier fields have already been
			// written. A malformed error object does the same, and in both cases
			// currentUserInfo.clean() is called.
			UserManager.currentUserInfo.clean();
		}
		return false;
	}

	/**
	 * 解析用户资料
	 */
	public static UserDataModel parserUserData(String json, Context context)
	{
		UserDataModel userDataModel = null;
		try
		{
			// checkError returns the "data" object. Null means failure or no data, and the method
			// then returns null.
			JSONObject obj = (JSONObject) JsonParserUtil.checkError(json, context);
			if (obj != null)
			{
				// The model is created before any field is read, so a key missing after this point
				// returns a partly filled model rather than null.
				userDataModel = new UserDataModel();

				userDataModel.setId(obj.getInt("id"));
				userDataModel.setLoginName(obj.getString("loginName"));
				userDataModel.setNickName(obj.getString("nickName"));
				userDataModel.setGender(obj.getString("gender"));
				String time = obj.getString("birthday");
				// A JSON null birthday reads as the text "null" and is blanked. A value such as
				// "1990-05-01 00:00:00" keeps only "1990-05-01".
				if (TextUtils.isEmpty(time) || time.equals("null"))
				{
					time = "";
				}
				userDataModel.setBirthday(JsonParserUtil.getTimeString(time));
				userDataModel.setEmail(obj.getString("email"));
				userDataModel.setMobileno(obj.getString("mobileno"));
				userDataModel.setAddress(obj.getString("address"));
				userDataModel.setPictureUrl(obj.getString("picture"));
				userDataModel.setAreainfo(obj.getString("areaInfo"));
				userDataModel.setIntroduction(obj.getString("introduction"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return userDataModel;
	}

	/**
	 * 解析我的运动
	 */
	public static ExerciseModel parserMyExercise(String json, Context context)
	{
		ExerciseModel exerciseModel = null;
		try
		{
			JSONObject obj = (JSONObject) JsonParserUtil.checkError(json, context);
			if (obj != null)
			{
				exerciseModel = new ExerciseModel();

				// Every count is copied as a string through getString, so a count of 12 arrives as
				// "12". All nine keys are required, and a missing one leaves the rest of the model
				// unset.
				exerciseModel.setFansNum(obj.getString("fansNum"));
				exerciseModel.setUpvoteNum(obj.getString("upvoteNum"));
				exerciseModel.setAttendNum(obj.getString("attendNum"));
				exerciseModel.setBookNum(obj.getString("bookNum"));
				exerciseModel.setCollectNum(obj.getString("collectNum"));
				exerciseModel.setCommentNum(obj.getString("commentNum"));
				exerciseModel.setHeadPic(obj.getString("picture"));
				exerciseModel.setTimeNum(obj.getString("timeNum"));
				exerciseModel.setShareNum(obj.getString("shareNum"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return exerciseModel;
	}

	/**
	 * 解析我的收藏列表
	 */
	public static List<CollectionModel> parseCollectList(String json, Context context)
	{
		// Null when checkError gives nothing. An empty list comes from an empty "data" array. A
		// partial list results when an item lacks a key, because the list exists before the loop
		// and keeps the items already added.
		List<CollectionModel> collectlist = null;
		JSONArray jsonArray;
		try
		{
			jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				collectlist = new ArrayList<CollectionModel>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					CollectionModel collector = new CollectionModel();
					JSONObject jobj = jsonArray.getJSONObject(i);

					collector.setPubId(jobj.getString("pubId"));
					collector.setBigPic(jobj.getString("bigPic"));
					collector.setSmallPic(jobj.getString("smallPic"));
					collector.setMidPic(jobj.getString("midPic"));
					collector.setAuthor(jobj.getString("author"));
					// getInt works through the number's int value, so a fractional price such as
					// 9.9 is stored as 9.
					collector.setProductPrice(jobj.getInt("productPrice"));
					collector.setResourceType(jobj.getString("resourceType"));
					collector.setResourceId(jobj.getString("resourceId"));
					collector.setProductId(jobj.getString("productId"));
					collector.setColId(jobj.getString("colId"));
					collector.setProductName(jobj.getString("productName"));
					collector.setBookPrice(jobj.getString("bookPrice"));
					collector.setMemberPrice(jobj.getString("memberPrice"));
					collector.setBookAbstract(jobj.getString("bookBrief"));
					// Only the text "1" marks the book as bought; "0", "null" or any other value
					// gives false.
					collector.setIsBuy(("1").equals(jobj.getString("isBuy")));
					collectlist.add(collector);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return collectlist;
	}

	/**
	 * 解析我的关注列表
	 */
	public static List<FocusAndFansModel> parserFocusAndFans(String json, Context context)
	{
		// Unlike parseCollectList, this starts with an empty list, so callers get an empty list
		// rather than null when the response fails.
		List<FocusAndFansModel> focusAndfansList = new ArrayList<FocusAndFansModel>();
		try
		{
			JSONArray jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jobj = jsonArray.getJSONObject(i);
					FocusAndFansModel focusAndFansModel = new FocusAndFansModel();
					focusAndFansModel.setId(jobj.getInt("id"));
					focusAndFansModel.setLoginName(jobj.getString("loginName"));
					focusAndFansModel.setEmail(jobj.getString("email"));
					focusAndFansModel.setGender(jobj.getString("gender"));
					focusAndFansModel.setMobileno(jobj.getString("mobileno"));
					focusAndFansModel.setPicture(jobj.getString("picture"));
					focusAndFansModel.setSignature(jobj.getString("introduction"));
					focusAndFansModel.setUserNick(jobj.getString("nickName"));

					// An absent isAttend, or a JSON null, leaves the model's default untouched.
					// Otherwise only "1" means attended.
					if (jobj.has("isAttend"))
					{
						if (!jobj.getString("isAttend").equals("null"))
						{
							focusAndFansModel.setAttention("1".equals(jobj.getString("isAttend")));
						}
					}
					focusAndfansList.add(focusAndFansModel);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return focusAndfansList;
	}

	/**
	 * 解析优惠券
	 */
	public static List<CouponModel> parserCoupon(String json, Context context)
	{
		List<CouponModel> couponModelList = new ArrayList<CouponModel>();
		try
		{
			JSONArray jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jobj = jsonArray.getJSONObject(i);
					CouponModel couponModel = new CouponModel();
					// All sixteen keys are read strictly. One missing key stops the loop and
					// returns only the coupons parsed before that entry.
					couponModel.setId(jobj.getInt("id"));
					couponModel.setLoginName(jobj.getString("loginName"));
					couponModel.setCprice(jobj.getDouble("cprice"));
					couponModel.setCname(jobj.getString("cname"));
					couponModel.setCbtime(jobj.getString("cbtime"));
					couponModel.setCetime(jobj.getString("cetime"));
					couponModel.setIsUse(jobj.getInt("isUse"));
					couponModel.setCouponRange(jobj.getString("couponRange"));
					couponModel.setCouponId(jobj.getInt("couponId"));
					couponModel.setIsValid(jobj.getInt("isValid"));
					couponModel.setType(jobj.getString("type"));
					couponModel.setFullPrice(jobj.getString("fullPrice"));
					couponModel.setClassifyId(jobj.getString("classifyId"));
					couponModel.setCascadeId(jobj.getString("cascadeId"));
					couponModel.setClassifyName(jobj.getString("classifyName"));
					couponModel.setIsOnline(jobj.getInt("isOnline"));
					couponModelList.add(couponModel);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return couponModelList;
	}

	/**
	 * 各榜单书籍内容
	 * 
	 * @param jsonArray
	 */
	public static List<BookCommentModel> parserBookdetailComment(JSONArray jsonArray)
	{
		// Takes an array that is already unwrapped, so there is no result check and no toast.
		// jsonArray must be non-null. Every field uses an opt getter: missing keys give "" or 0
		// instead of throwing, and only an element that is not an object can raise JSONException.
		List<BookCommentModel> list = new ArrayList<BookCommentModel>();
		try
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				BookCommentModel bookDetailComment = new BookCommentModel();
				JSONObject jobj = jsonArray.getJSONObject(i);
				// bookId comes from the "bookId" key here, whereas parserCommentCircleList fills
				// bookId from "pubId".
				bookDetailComment.setBookId(jobj.optString("bookId"));
				bookDetailComment.setProductName(jobj.optString("productName"));
				bookDetailComment.setSmallPic(jobj.optString("smallPic"));
				bookDetailComment.setMidPic(jobj.optString("midPic"));
				bookDetailComment.setBigPic(jobj.optString("bigPic"));
				bookDetailComment.setAuthors(jobj.optString("authors"));
				bookDetailComment.setProductPrice(jobj.optInt("productPrice"));
				bookDetailComment.setPubId(jobj.optString("pubId"));
				bookDetailComment.setResourceType(jobj.optString("resourceType"));
				bookDetailComment.setColId(jobj.optString("colId"));
				bookDetailComment.setAuthorInfo(jobj.optString("authorInfo"));
				bookDetailComment.setAuthor(jobj.optString("author"));
				bookDetailComment.setBookAbstract(jobj.optString("bookAbstract"));
				bookDetailComment.setIsbn(jobj.optString("isbn"));
				bookDetailComment.setPubStatus(jobj.optString("pubStatus"));
				bookDetailComment.setAttchUrl(jobj.optString("attchUrl"));
				bookDetailComment.setIsCollect(jobj.optString("isCollect"));
				bookDetailComment.setIsBuy(jobj.optString("isBuy"));
				bookDetailComment.setCommentId(jobj.optInt("commentId"));
				bookDetailComment.setType(jobj.optInt("type"));
				bookDetailComment.setLoginName(jobj.optString("loginName"));
				bookDetailComment.setContent(jobj.optString("content"));
				bookDetailComment.setCreateTime(jobj.optString("createTime"));
				bookDetailComment.setReplyNum(jobj.optInt("replyNum"));
				bookDetailComment.setLikeNum(jobj.optInt("likeNum"));
				bookDetailComment.setDeviceName(jobj.optString("deviceName"));
				bookDetailComment.setDistance(jobj.optString("distance"));
				bookDetailComment.setStarNum(jobj.optString("starNum"));
				bookDetailComment.setNickName(jobj.optString("nickName"));
				bookDetailComment.setPicture(jobj.optString("picture"));
				bookDetailComment.setGender(jobj.optString("gender"));
				bookDetailComment.setIntroduction(jobj.optString("introduction"));
				bookDetailComment.setProductId(jobj.optString("productId"));
				list.add(bookDetailComment);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析书评圈列表
	 */
	public static List<BookCommentModel> parserCommentCircleList(String json, Context context)
	{
		List<BookCommentModel> list = new ArrayList<BookCommentModel>();
		try
		{
			// Strict getters throughout: a missing key in any entry stops the loop, and the
			// entries parsed before it are returned.
			JSONArray jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					BookCommentModel bookCommentModel = new BookCommentModel();
					JSONObject jobj = jsonArray.getJSONObject(i);
					// bookId and pubId are both filled from "pubId", so the two stay equal for
					// circle entries.
					bookCommentModel.setBookId(jobj.getString("pubId"));
					bookCommentModel.setProductName(jobj.getString("productName"));
					bookCommentModel.setSmallPic(jobj.getString("smallPic"));
					bookCommentModel.setMidPic(jobj.getString("midPic"));
					bookCommentModel.setBigPic(jobj.getString("bigPic"));
					bookCommentModel.setPubId(jobj.getString("pubId"));
					bookCommentModel.setAuthors(jobj.getString("authors"));
					bookCommentModel.setProductPrice(jobj.getInt("productPrice"));
					bookCommentModel.setResourceId(jobj.getString("resourceId"));
					bookCommentModel.setResourceType(jobj.getString("resourceType"));
					bookCommentModel.setColId(jobj.getString("colId"));
					bookCommentModel.setAuthorInfo(jobj.getString("authorInfo"));
					bookCommentModel.setAuthor(jobj.getString("author"));
					bookCommentModel.setBookAbstract(jobj.getString("bookAbstract"));
					bookCommentModel.setIsbn(jobj.getString("isbn"));
					bookCommentModel.setPubStatus(jobj.getString("pubStatus"));
					bookCommentModel.setAttchUrl(jobj.getString("attchUrl"));
					bookCommentModel.setIsCollect(jobj.getString("isCollect"));
					bookCommentModel.setIsBuy(jobj.getString("isBuy"));
					bookCommentModel.setCommentId(jobj.getInt("commentId"));
					bookCommentModel.setType(jobj.getInt("type"));
					bookCommentModel.setLoginName(jobj.getString("loginName"));
					bookCommentModel.setContent(jobj.getString("content"));
					bookCommentModel.setCreateTime(jobj.getString("createTime"));
					bookCommentModel.setReplyNum(jobj.getInt("replyNum"));
					bookCommentModel.setLikeNum(jobj.getInt("likeNum"));
					bookCommentModel.setDeviceName(jobj.getString("deviceName"));
					bookCommentModel.setDistance(jobj.getString("distance"));
					// An absent starNum leaves the model's default. A JSON null becomes "0" so
					// that a star display gets a number.
					if (jobj.has("starNum"))
					{
						if (!jobj.getString("starNum").equals("null"))
						{
							bookCommentModel.setStarNum(jobj.getString("starNum"));
						}
						else
						{
							bookCommentModel.setStarNum("0");
						}
					}
					bookCommentModel.setProductId(jobj.getString("productId"));
					bookCommentModel.setNickName(jobj.getString("nickName"));
					bookCommentModel.setPicture(jobj.getString("picture"));
					bookCommentModel.setGender(jobj.getString("gender"));
					bookCommentModel.setIntroduction(jobj.getString("introduction"));
					list.add(bookCommentModel);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * 解析附近的人列表
	 */
	public static List<NearByModel> parserNearByList(String json, Context context)
	{
		List<NearByModel> nearByModelList = new ArrayList<NearByModel>();
		try
		{
			JSONArray jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					NearByModel nearByModel = new NearByModel();
					JSONObject jobj = jsonArray.getJSONObject(i);
					// Mirrors parserCommentCircleList without commentId, type, resourceId or
					// productId. Here starNum is read strictly, so a JSON null is stored as the
					// text "null".
					nearByModel.setBookId(jobj.getString("bookId"));
					nearByModel.setProductName(jobj.getString("productName"));
					nearByModel.setSmallPic(jobj.getString("smallPic"));
					nearByModel.setMidPic(jobj.getString("midPic"));
					nearByModel.setBigPic(jobj.getString("bigPic"));
					nearByModel.setAuthors(jobj.getString("authors"));
					nearByModel.setProductPrice(jobj.getInt("productPrice"));
					nearByModel.setPubId(jobj.getString("pubId"));
					nearByModel.setResourceType(jobj.getString("resourceType"));
					nearByModel.setColId(jobj.getString("colId"));
					nearByModel.setAuthorInfo(jobj.getString("authorInfo"));
					nearByModel.setAuthor(jobj.getString("author"));
					nearByModel.setBookAbstract(jobj.getString("bookAbstract"));
					nearByModel.setIsbn(jobj.getString("isbn"));
					nearByModel.setPubStatus(jobj.getString("pubStatus"));
					nearByModel.setAttchUrl(jobj.getString("attchUrl"));
					nearByModel.setIsCollect(jobj.getString("isCollect"));
					nearByModel.setIsBuy(jobj.getString("isBuy"));
					nearByModel.setLoginName(jobj.getString("loginName"));
					nearByModel.setContent(jobj.getString("content"));
					nearByModel.setCreateTime(jobj.getString("createTime"));
					nearByModel.setReplyNum(jobj.getInt("replyNum"));
					nearByModel.setLikeNum(jobj.getInt("likeNum"));
					nearByModel.setDeviceName(jobj.getString("deviceName"));
					nearByModel.setDistance(jobj.getString("distance"));
					nearByModel.setStarNum(jobj.getString("starNum"));
					nearByModel.setNickName(jobj.getString("nickName"));
					nearByModel.setPicture(jobj.getString("picture"));
					nearByModel.setGender(jobj.getString("gender"));
					nearByModel.setIntroduction(jobj.getString("introduction"));
					nearByModelList.add(nearByModel);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return nearByModelList;
	}

	/**
	 * 解析书籍列表(书柜)
	 */
	public static List<ShelfBook> parserShelfList(String json, Context context)
	{
		// Null when checkError gives nothing, otherwise a list that may be partial if an entry
		// lacks a required key.
		List<ShelfBook> shelfCase = null;
		JSONArray jsonArray;
		try
		{
			jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				shelfCase = new ArrayList<ShelfBook>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					ShelfBook shelfBook = new ShelfBook();
					JSONObject jobj = jsonArray.getJSONObject(i);
					shelfBook.setBookId(jobj.getString("pubId"));
					shelfBook.setBookName(jobj.getString("productName"));
					shelfBook.setBookPrice(jobj.getString("productPrice"));
					// bookType selects the file type of the paid book. Empty or null text falls
					// back to "epub", and an absent key leaves it unset.
					if (jobj.has("bookType"))
					{
						String bookype = jobj.getString("bookType");
						if (!TextUtils.isEmpty(bookype) && !(bookype.equals("null")))
						{
							shelfBook.setBookFileType(jobj.getString("bookType"));
						}
						else
						{
							shelfBook.setBookFileType("epub");
						}
					}
					if (jobj.has("type"))
					{
						shelfBook.setType(jobj.getString("type"));
					}
					if (jobj.has("freeBookType"))
					{
						shelfBook.setFreeBookFileType(jobj.getString("freeBookType"));
					}

					shelfBook.setBookAuthor(jobj.getString("author"));
					if (jobj.has("shareUrl"))
					{
						shelfBook.setShareUrl(jobj.getString("shareUrl"));
					}
					shelfBook.setBookCoverPath(jobj.getString("bigPic"));
					shelfBook.setResourceId(jobj.getString("resourceId"));
					// A type of "1" marks a trial book, "0" a paid one. Any other value, or an
					// absent type, is treated as not trial.
					boolean isTrial = ("1").equals(shelfBook.getType()) ? true : false;// 0
																							// 付费，试读1
					shelfBook.setTrial(isTrial);
					// Entries built from the server response always start as not local.
					shelfBook.setLocal(false);
					if (jobj.has("resourceName"))
					{
						shelfBook.setResourceName(jobj.getString("resourceName"));
					}
					if (jobj.has("bookAbstract"))
					{
						shelfBook.setBookAbstract(jobj.getString("bookAbstract"));
					}
					if (jobj.has("bookBrief"))
					{
						// A JSON null brief arrives as the text "null" and is stored as "" so that
						// it is not shown as that word.
						if (jobj.getString("bookBrief").equals("null"))
						{
							shelfBook.setBookBrief("");
						}
						else
						{
							shelfBook.setBookBrief(jobj.getString("bookBrief"));
						}
					}
					// Trial books take their URL from bookFreeDownLoadPath and their local file
					// type from freeBookType. Other books use bookDownLoadPath and bookType. The
					// local path is built from resourceId and the chosen file type, so both must
					// already be set at this point.
					if (shelfBook.getType().equals("1") && !shelfBook.getType().equals(""))
					{
						shelfBook.setDownloadPath(jobj.getString("bookFreeDownLoadPath"));// 免费书下载地址
						shelfBook.setBookLocalPath(FileSystem.sharedInstance().getBookDownloadPath(shelfBook.getResourceId(), shelfBook.getFreeBookFileType()));// 免费书本地路径
					}
					else
					{
						shelfBook.setDownloadPath(jobj.getString("bookDownLoadPath"));
						shelfBook.setBookLocalPath(FileSystem.sharedInstance().getBookDownloadPath(shelfBook.getResourceId(), shelfBook.getBookFileType()));// 付费书本地路径
					}
					shelfCase.add(shelfBook);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return shelfCase;
	}

	/**
	 * 推荐杂志等书籍
	 * 
	 * @param jsonArray
	 */
	public static List<ShoppingEntity> parserShopping(JSONArray jsonArray)
	{
		// Null only for a null array. Otherwise the list holds every entry parsed before any
		// missing key stopped the loop.
		List<ShoppingEntity> books = null;
		try
		{
			if (jsonArray != null)
			{
				books = new ArrayList<ShoppingEntity>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jobj = jsonArray.getJSONObject(i);
					ShoppingEntity shooping = new ShoppingEntity();
					// pubId becomes the releaselib ID and bookBrief the description. All eleven
					// keys are read strictly.
					shooping.setReleaselibID(jobj.getString("pubId"));
					shooping.setBookPrice(jobj.getString("productPrice"));
					shooping.setMemberprice(jobj.getString("memberPrice"));
					shooping.setBookName(jobj.getString("productName"));
					shooping.setBookAuthor(jobj.getString("author"));
					shooping.setBookCoverPath(jobj.getString("bigPic"));
					shooping.setEbPrice(jobj.getString("ebPrice"));
					shooping.setProductType(jobj.getString("productType"));
					shooping.setClassifyId(jobj.getString("classifyId"));
					shooping.setResourceName(jobj.getString("resourceName"));
					shooping.setDescribe(jobj.getString("bookBrief"));
					books.add(shooping);
				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return books;
	}

	/**
	 * 解析其他用户资料
	 */
	public static OtherUserInfoNew parserOtherUserInfo(String json, Context context)
	{
		OtherUserInfoNew otherUserInfoNew = null;
		try
		{
			// Uses check, not checkError, so error details come from "data", and the code 222
			// reply failure returns null without a toast.
			JSONObject jobj = (JSONObject) JsonParserUtil.check(json, context);
			if (jobj != null)
			{
				otherUserInfoNew = new OtherUserInfoNew();
				if (jobj.has("picture"))
				{
					otherUserInfoNew.setAvatar(jobj.optString("picture"));
				}
				else
				{
					otherUserInfoNew.setAvatar("");
				}
				otherUserInfoNew.setUserName(jobj.optString("loginName"));

				// optInt gives 0 for a missing or non-numeric count, so each count string is at
				// least "0".
				otherUserInfoNew.setCollect(jobj.optInt("collectNum") + "");
				otherUserInfoNew.setFans(jobj.optInt("fansNum") + "");
				otherUserInfoNew.setAttention(jobj.optInt("attendNum") + "");
				otherUserInfoNew.setUserNick(jobj.optString("nickName"));
				if (jobj.has("experience"))
				{
					// Same percentage rule as in prepareLogin: "0.075" becomes "7.50%", empty
					// becomes "0%", and a non-numeric value throws NumberFormatException past the
					// catch block.
					String prestige = jobj.optString("experience");
					if (!TextUtils.isEmpty(prestige))
					{
						Float f = Float.parseFloat(prestige);
						DecimalFormat df = new DecimalFormat("#0.00");
						otherUserInfoNew.setExperience(df.format(f * 100) + "%");
					}
					else
					{
						otherUserInfoNew.setExperience("0%");
					}
				}
				otherUserInfoNew.setBookNum(jobj.optInt("bookNum") + "");
				// optJSONArray gives null when myState is absent or not an array, and the comments
				// are then left unset. Otherwise they go through the lenient
				// parserBookdetailComment.
				if (jobj.optJSONArray("myState") != null)
				{
					otherUserInfoNew.setComments(parserBookdetailComment(jobj.optJSONArray("myState")));
				}
				// The boolean overload of setAttention gets true only when isAttend is 1. A
				// missing value reads as 0, which gives false.
				otherUserInfoNew.setAttention(1 == jobj.optInt("isAttend"));
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return otherUserInfoNew;
	}

	/**
	 * 解析已购买书籍列表
	 */
	public static List<HaveBuyModel> parseHaveBuyList(String json, Context context)
	{
		List<HaveBuyModel> haveBuyList = null;
		JSONArray jsonArray;
		try
		{
			jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				// Null when checkError gives nothing; a list otherwise.
				haveBuyList = new ArrayList<HaveBuyModel>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					HaveBuyModel haveBuyModel = new HaveBuyModel();
					JSONObject jobj = jsonArray.getJSONObject(i);
					haveBuyModel.setBookId(jobj.getString("pubId"));
					haveBuyModel.setBookCoverPath(jobj.getString("bigPic"));
					haveBuyModel.setBookAuthor(jobj.getString("author"));
					haveBuyModel.setBookName(jobj.getString("productName"));
					// The same productPrice feeds both the sale price and the original price, so a
					// price of 30 sets both to "30".
					haveBuyModel.setBookPriceSale(jobj.getInt("productPrice") + "");
					haveBuyModel.setBookPricey(jobj.getInt("productPrice") + "");
					haveBuyModel.setBookAbstract(jobj.getString("bookBrief"));
					haveBuyList.add(haveBuyModel);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return haveBuyList;
	}

	/**
	 * 解析评论我的列表、与我相关列表、赞我列表
	 * 
	 * @param json
	 */
	public static List<BookCommentModel> parserCommentMsg(String json, Context context)
	{
		List<BookCommentModel> list = new ArrayList<BookCommentModel>();
		try
		{
			JSONArray jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					BookCommentModel bookDetailComment = new BookCommentModel();
					JSONObject jobj = jsonArray.getJSONObject(i);
					// bookId is filled from the entry's own "id" rather than a book key. pubId
					// goes through getInt, so a pubId of 102 is stored as "102".
					bookDetailComment.setBookId(jobj.getInt("id") + "");
					bookDetailComment.setCommentId(jobj.getInt("commentId"));
					bookDetailComment.setPubId(jobj.getInt("pubId") + "");
					bookDetailComment.setContent(jobj.getString("content"));
					bookDetailComment.setLoginName(jobj.getString("loginName"));
					bookDetailComment.setCreateTime(jobj.getString("createTime"));
					bookDetailComment.setDeviceName(jobj.getString("deviceName"));
					bookDetailComment.setReplyNum(jobj.getInt("replyNum"));
					bookDetailComment.setLikeNum(jobj.getInt("likeNum"));
					bookDetailComment.setStarNum(jobj.getString("starNum"));
					bookDetailComment.setPicture(jobj.getString("picture"));
					bookDetailComment.setType(jobj.getInt("type"));
					bookDetailComment.setDistance(jobj.getString("distance"));
					bookDetailComment.setGender(jobj.getString("gender"));
					bookDetailComment.setIntroduction(jobj.getString("introduction"));
					bookDetailComment.setNickName(jobj.getString("nickName"));
					list.add(bookDetailComment);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 各榜单书籍内容(书评书籍详情)
	 * 
	 * @param jsonArray
	 */
	public static List<BookCommentModel> parserBookdetailComment2(JSONArray jsonArray)
	{
		// Takes an unwrapped array with strict getters, unlike parserBookdetailComment. A missing
		// key stops the loop, and jsonArray must be non-null.
		List<BookCommentModel> list = new ArrayList<BookCommentModel>();
		try
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{

				BookCommentModel bookDetailComment = new BookCommentModel();
				JSONObject jobj = jsonArray.getJSONObject(i);
				bookDetailComment.setCommentId(jobj.getInt("commentId"));
				bookDetailComment.setPubId(jobj.getInt("pubId") + "");
				bookDetailComment.setContent(jobj.getString("content"));
				bookDetailComment.setLoginName(jobj.getString("loginName"));
				bookDetailComment.setCreateTime(jobj.getString("createTime"));
				bookDetailComment.setDeviceName(jobj.getString("deviceName"));
				bookDetailComment.setReplyNum(jobj.getInt("replyNum"));
				bookDetailComment.setLikeNum(jobj.getInt("likeNum"));
				bookDetailComment.setStarNum(jobj.getString("starNum"));
				bookDetailComment.setPicture(jobj.getString("picture"));
				bookDetailComment.setType(jobj.getInt("type"));
				bookDetailComment.setDistance(jobj.getString("distance"));
				bookDetailComment.setGender(jobj.getString("gender"));
				bookDetailComment.setIntroduction(jobj.getString("introduction"));
				bookDetailComment.setNickName(jobj.getString("nickName"));
				// isCollect is always set to "" because these entries carry no collection flag.
				bookDetailComment.setIsCollect("");
				list.add(bookDetailComment);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析互动消息
	 */
	public static List<MessageBorrowModel> parserActionMessage(String json, Context context)
	{
		List<MessageBorrowModel> list = new ArrayList<MessageBorrowModel>();
		try
		{
			JSONArray jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					MessageBorrowModel messageBorrowModel = new MessageBorrowModel();
					JSONObject jobj = jsonArray.getJSONObject(i);
					// Every key is guarded by has, so missing keys leave the model's defaults.
					// Only a non-object element or a value of the wrong type can throw.
					if (jobj.has("id"))
					{
						messageBorrowModel.setId(jobj.getInt("id"));
					}
					if (jobj.has("content"))
					{
						messageBorrowModel.setContent(jobj.getString("content"));
					}
					if (jobj.has("type"))
					{
						messageBorrowModel.setType(jobj.getInt("type"));
					}
					if (jobj.has("avatar"))
					{
						messageBorrowModel.setAvatar(jobj.getString("avatar"));
					}
					if (jobj.has("clickName"))
					{
						// The clicking user's name, sent as clickName, is stored as the login
						// name. createTime below is stored as the time.
						messageBorrowModel.setLoginName(jobj.getString("clickName"));
					}
					if (jobj.has("createTime"))
					{
						messageBorrowModel.setTime(jobj.getString("createTime"));
					}
					if (jobj.has("nickName"))
					{
						messageBorrowModel.setNickName(jobj.getString("nickName"));
					}
					if (jobj.has("picture"))
					{
						messageBorrowModel.setPicture(jobj.getString("picture"));
					}
					list.add(messageBorrowModel);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析充值列表
	 */
	public static List<Map<String, String>> parserBuyList(String json, Context context)
	{
		List<Map<String, String>> list = new ArrayList<>();
		try
		{
			JSONArray jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					// Each row becomes its own map with exactly two string entries, chargeTime and
					// price, as getString renders them.
					Map<String, String> map = new HashMap<>();
					JSONObject jobj = jsonArray.getJSONObject(i);
					map.put("chargeTime", jobj.getString("chargeTime"));
					map.put("price", jobj.getString("price"));
					list.add(map);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析活跃度列表
	 */
	public static List<LivenessBean> parserLiveness(String json, Context context)
	{
		List<LivenessBean> list = new ArrayList<>();
		try
		{
			JSONArray jsonArray = (JSONArray) JsonParserUtil.checkError(json, context);
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					LivenessBean liveness = new LivenessBean();
					JSONObject jobj = jsonArray.getJSONObject(i);
					// id is the only strict key here. A missing id stops the loop, while the other
					// fields fall back to 0 or "".
					liveness.setId(jobj.getInt("id"));
					liveness.setLoginName(jobj.optString("loginName"));
					liveness.setNickName(jobj.optString("nickName"));
					liveness.setRankPoints(jobj.optInt("rankPoints"));
					liveness.setBookNum(jobj.optInt("bookNum"));
					liveness.setPicture(jobj.optString("picture"));
					liveness.setIsAttend(jobj.optInt("isAttend"));
					liveness.setCommentNum(jobj.optString("commentNum"));

					list.add(liveness);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}
}
