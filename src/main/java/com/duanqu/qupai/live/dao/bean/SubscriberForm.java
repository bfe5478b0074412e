/*
 * User record for contact-style lists holding identity and profile fields, the follow relation,
 * pinyin forms of nickname and memo, and display tags. It implements ContactItemInterface through
 * getItemForIndex, which builds an index key from the pinyin fields. Two records are treated as
 * the same user exactly when their uid values match.
 */
package com.duanqu.qupai.live.dao.bean;

import android.text.TextUtils;

import com.duanqu.qupai.live.interfaces.ContactItemInterface;

import java.io.Serializable;

public class SubscriberForm implements ContactItemInterface, Serializable {

	public static final String ID_COLUME_NAME = "ID";                      //字段名,
	public static final String USER_COLUME_NAME = "uid";                      //字段名,
	public static final String NICKNAME_COLUME_NAME = "name";                      //字段名,
	public static final String PINYIN_NICK_COLUME_NAME = "nameofpinyin";                      //字段名,
	public static final String PINYIN_MEMO_COLUME_NAME = "memoofpinyin";                      //字段名,
	public static final String AVATAR_COLUME_NAME = "avatar";                      //字段名,
	public static final String SIGNATURE_COLUME_NAME = "signature";                      //字段名,
	public static final String RELATION_COLUME_NAME = "relation";                      //字段名,
	public static final String REMARK_COLUME_NAME = "remark";                      //字段名,
	public static final String UUID_COLUME_NAME = "key";                      //字段名,
	public static final String FRIEND_NUM_COLUME_NAME = "friendnum";                      //字段名,
	public static final String MEMO_COLUME_NAME = "memo";                      //字段名,
	public static final String GENDER_COLUME_NAME = "gender";                      //字段名,
	private static final long serialVersionUID = -6395535268275719527L;
	protected long uid; // 用户id
	protected String nickName;//用户昵称
	protected String avatar; //头像
	protected String signature; //philosophy of life, set by each user
	protected int relation; // 当前用户与此用户的关系，0=未关注，1=已关注
	protected String remark; // 关注我的备注
	private String pinyinNick; // 昵称拼音
	private long user;
	private String key; // 聊天uuid
	private int sex;
	private String memo;
	private String pinyinMemo;
	private int friendNum;
	private int isOnlyFriend; // "是否是只是我关注的人. 0=既关注了我，又是我的好友; 1=只是我关注的人",
	private String userTag;// 公会标签
	private int roleId; // 服务平台返回的roleId

	private String title;//是职业还是兴趣
	private int titleColor;//职业或者兴趣tag的color
	private int anchorLevel;   //观众等级

	private boolean canFollow;//是否可关注

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getUserTag() {
		return userTag;
	}

	public void setUserTag(String userTag) {
		// The literal string "null" is ignored and the previous tag is kept, while a real null
		// reference is stored; e.g. setUserTag("vip") followed by setUserTag("null") leaves "vip".
		if (!"null".equals(userTag)) {
			this.userTag = userTag;
		}
	}

	public boolean isCanFollow() {
		return canFollow;
	}

	public void setCanFollow(boolean canFollow) {
		this.canFollow = canFollow;
	}

	public int getIsOnlyFriend() {
		return isOnlyFriend;
	}

	public void setIsOnlyFriend(int isOnlyFriend) {
		this.isOnlyFriend = isOnlyFriend;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPinyinNick() {
		return pinyinNick;
	}

	public void setPinyinNick(String pinyinNick) {
		this.pinyinNick = pinyinNick;
	}

	public String getPinyinMemo() {
		return pinyinMemo;
	}

	public void setPinyinMemo(String pinyinMemo) {
		this.pinyinMemo = pinyinMemo;
	}

	public long getUser() {
		return user;
	}

	public void setUser(long user) {
		this.user = user;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getFriendNum() {
		return friendNum;
	}

	public void setFriendNum(int friendNum) {
		this.friendNum = friendNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getAnchorLevel() {
		return anchorLevel;
	}

	public void setAnchorLevel(int anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	@Override
	public boolean equals(Object o) {
		// Identity is uid alone and every other field is ignored, so a refreshed copy of the same
		// user equals the old one.
		return o instanceof SubscriberForm && (uid == ((SubscriberForm)o).uid);
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit uid into 32 bits the same way Long.hashCode does, consistent with
		// equals; e.g. uid 4294967298 has high word 1 and low word 2 and hashes to 1 XOR 2 = 3.
		return (int) (uid ^ (uid >>> 32));
	}

	@Override
	public String getItemForIndex() {
		String headword = "";
		// Prefers the memo pinyin and falls back to the nickname pinyin only when the memo pinyin
		// is null or empty.
		if (TextUtils.isEmpty(pinyinMemo)) {
			headword = pinyinNick;
		} else {
			headword = pinyinMemo;
		}
		if (!TextUtils.isEmpty(headword)) {
			// Only the first character is tested, after upper-casing, so a lowercase start counts
			// as a letter, and the returned headword keeps its original case.
			String s = headword.substring(0, 1).toUpperCase();
			if (s.charAt(0) >= 'A' && s.charAt(0) <= 'Z') {
				return headword;
			} else {
				// '{' comes after both 'Z' and 'z' in character order, so, e.g., "3abc" becomes
				// "{3abc" and sorts after every headword that starts with a letter.
				return "{" + headword;//非字母开头的排在Z的后面
			}
		} else {
			// With no usable pinyin the empty or null value comes back unchanged, so the result is
			// null when the memo pinyin is empty and pinyinNick is null.
			return headword;
		}
	}

	@Override
	public String toString() {
		// title, titleColor, anchorLevel and canFollow are left out of this text.
		return "SubscriberForm{" +
				"uid=" + uid +
				", nickName='" + nickName + '\'' +
				", avatar='" + avatar + '\'' +
				", signature='" + signature + '\'' +
				", relation=" + relation +
				", remark='" + remark + '\'' +
				", pinyinNick='" + pinyinNick + '\'' +
				", user=" + user +
				", key='" + key + '\'' +
				", sex=" + sex +
				", memo='" + memo + '\'' +
				", pinyinMemo='" + pinyinMemo + '\'' +
				", friendNum=" + friendNum +
				", isOnlyFriend=" + isOnlyFriend +
				", userTag='" + userTag + '\'' +
				", roleId=" + roleId +
				'}';
	}
}
