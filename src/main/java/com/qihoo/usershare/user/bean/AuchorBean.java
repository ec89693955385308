/*
 * Holds the profile of a user or author. It is built from server JSON through Gson in
 * AuchorBeanParser, from the logged-in user's cached data in createFromUser, or from a Parcel when
 * passed between Android components. Derived getters choose between fallback fields: uid or
 * userid, the medium or large avatar or the base one, the verified real name or the nickname.
 * Equality and hashing go only by getUid. writeToParcel and the Parcel constructor must keep the
 * same field order, with BaseBean's fields written first.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.usershare.util.GsonUtil;
import com.qihoo.usershare.util.UserInfoManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 作者实体类
 */
public class AuchorBean extends BaseBean implements Parcelable,IStoreData {
    /**
     * getUid prefers this id and falls back to userid only when this is null or empty.
     */
    public String uid;
    public String userid;                   // 用户id
    public String nickname;                 // 用户昵称
    public String avatar;                   // 用户头像
    public String avatar_m;                 // 用户头像
    public String avatar_l;                 // 大用户头像
    public String location;                 // 用户地址
    public boolean followed;                // 是否已经被关注
    public String signature;                // 签名
    public String source;                   // 用户注册的来源
    public boolean hasmb;                   // 是否绑定手机
    public String gender;                   // 用户性别
    public String astro;                    // 用户星座
    public int feeds;                       // 动态数量
    public int lives;                       // 直播数量
    public int watches;                     //浏览量
    public long praises;                    //点赞量
    public int followings;                  // 关注数量
    public int followers;                   // 粉丝数量
    public boolean blocked;                 // 是否已经被屏蔽
    public boolean isnew;                   // 是否是新用户
    public String sign;                     // 签名
    public boolean verified;                // 用户是否被认证
    public VerifiedBean verifiedinfo;       // 用户个人认证信息
    public String qrcode;                   // 二维码
    public String token;                    // 用户登录 token
    public ProfilesBean profiles;           // 用户资料信息
    public VerifiedResultBean verifiedresult; // 认证结果
    public boolean isYouke;                   // 用当前手机号判断是否是游客
    public boolean haspass;                 //是否显示设置密码
    public boolean bindmobile;              //是否绑定手机号，如果有则只能换绑，游客未绑定则是绑定
    public boolean needbind;                //判断谁需要进行弹窗，绑定手机
    public boolean weak;                    //手机号密码弱复杂度
    public long balance;					// 用户的甜心币数量
    public long rank;						// 用户的魅力榜排名，0代表无排名
    public int level;						// 等级
    public long exp;						// 经验值

    public boolean notice;   //是否接受推送
    public String usign;//开机的提示语
    public List<MedalBean> medal;//奖章
    /** 是否被封禁*/
    public boolean forbidden;

    /** 字段控制类型*/
    public String fieldControlType;

    public long living;         /**正在直播的直播id*/

    public int vs_status;   /**学生证认证状态：0 未认证 1 认证中 2 已认证*/

    public String vs_realname; /**真实姓名*/

    public String vs_school;/**学校名称*/

    public String option_student;/**个人页面是否显示学校信息*/

    public String iden_source;/**当前手机号的来源*/

    /**
     * The medal kind that getTuHaoMedal looks for and that createFromUser writes.
     */
    public static final String TUHAO_MEDAL_TOKEN = "tuhao";

    public boolean isCheck = false;/**本地使用，表示用户标签是否可以被编辑*/

    public boolean iscert = false;/**是否选会场抓拍*/

    public boolean isadult = true;/**是否是成人认证 true--是成人 false--未认证成人*/

    public int issuperstart;//是否超级明星 0 不是/1 是

    public PersonFeed feed;

    public Tags tags;

    public int is_author_task; // 是否做过主播任务 1 是 2 不是

	public int authorlevel;//主播等级
	public long authorexp;//主播经验值
    public int is_welfare;   // 是否是福利主播 0 非福利 1 福利
    public UserTaskStateBean  open_author_task;
    public UserTaskStateBean  sun_task;

    public String mbregion;
    public String mbcode;
	public boolean newbiew;
    public boolean selected;//用来控制运营位是否被选中
	public SigninBean signin;
    public long since_reg;//注册时间

	public String distance;//附近的人

    public int online;//是否是多人互动中（赛马等等）

    public String online_duration;//已经开始了多久

    /**
     * 服务器返回的ServerData
     */
    public ServerData mServerData;

    /**
     * These two constants match the 0 and 1 values listed for is_welfare.
     */
    public static final int NO_WELFARE = 0;
    public static final int WELFARE_DISPLAY = 1;

	/**
	 * Two beans are equal when getUid matches, whether the id came from uid or userid. Two beans
	 * with no id at all also count as equal, since TextUtils.equals treats two nulls as equal.
	 */
	@Override
    public boolean equals(Object o) {
        return  o == null ? false : TextUtils.equals(getUid(), ((AuchorBean) o).getUid());
    }

    /**
     * Hashes the same id that equals compares, and gives 0 when there is no id, so equal beans
     * always hash alike.
     */
    @Override
    public int hashCode() {
        String id = getUid();
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Lists most fields but leaves out avatar_m, iden_source, since_reg, distance, online,
     * online_duration, mServerData and the BaseBean fields.
     */
    @Override
    public String toString() {
        return "AuchorBean{" +
                "uid='" + uid + '\'' +
                ", userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", avatar_l='" + avatar_l + '\'' +
                ", location='" + location + '\'' +
                ", followed=" + followed +
                ", signature='" + signature + '\'' +
                ", source='" + source + '\'' +
                ", hasmb=" + hasmb +
                ", gender='" + gender + '\'' +
                ", astro='" + astro + '\'' +
                ", feeds=" + feeds +
                ", lives=" + lives +
                ", watches=" + watches +
                ", praises=" + praises +
                ", followings=" + followings +
                ", followers=" + followers +
                ", blocked=" + blocked +
                ", isnew=" + isnew +
                ", sign='" + sign + '\'' +
                ", verified=" + verified +
                ", verifiedinfo=" + verifiedinfo +
                ", qrcode='" + qrcode + '\'' +
                ", token='" + token + '\'' +
                ", profiles=" + profiles +
                ", verifiedresult=" + verifiedresult +
                ", isYouke=" + isYouke +
                ", haspass=" + haspass +
                ", bindmobile=" + bindmobile +
                ", needbind=" + needbind +
                ", weak=" + weak +
                ", balance=" + balance +
                ", rank=" + rank +
                ", level=" + level +
                ", exp=" + exp +
                ", notice=" + notice +
                ", usign='" + usign + '\'' +
                ", medal=" + medal +
                ", forbidden=" + forbidden +
                ", fieldControlType='" + fieldControlType + '\'' +
                ", living=" + living +
                ", vs_status=" + vs_status +
                ", vs_realname='" + vs_realname + '\'' +
                ", vs_school='" + vs_school + '\'' +
                ", option_student='" + option_student + '\'' +
                ", isCheck=" + isCheck +
                ", iscert=" + iscert +
                ", isadult=" + isadult +
                ", issuperstart=" + issuperstart +
                ", feed=" + feed +
                ", tags=" + tags +
                ", is_author_task=" + is_author_task +
                ", authorlevel=" + authorlevel +
                ", authorexp=" + authorexp +
                ", is_welfare=" + is_welfare +
                ", open_author_task=" + open_author_task +
                ", sun_task=" + sun_task +
                ", mbregion='" + mbregion + '\'' +
                ", mbcode='" + mbcode + '\'' +
                ", newbiew=" + newbiew +
                ", selected=" + selected +
                ", signin=" + signin +
                '}';
    }

    /**
     * A student-verified user (vs_status 2) gets verifiedinfo.type when it is positive and 10
     * otherwise. Other users get verifiedinfo.type as is, or 0 if there is no verifiedinfo. For
     * example, vs_status 2 with type 0 gives 10, and vs_status 1 with type 3 gives 3.
     */
    public int getVerifiedType() {
		return vs_status == 2 ? verifiedinfo != null && (verifiedinfo.type > 0) ? verifiedinfo.type : 10 : verifiedinfo != null ? verifiedinfo.type : 0 ;
	}

    /**
     * Can still return null or empty when userid is also unset.
     */
    public String getUid() {
        return !TextUtils.isEmpty(uid) ? uid : userid;
    }

    /**
     * Any value other than exactly "N", null included, means the school is shown.
     */
    public boolean isShowSchool(){
        return !TextUtils.equals(option_student,"N");
    }

	/**
	 * The verified real name is used first, then the nickname. Newlines are stripped from either,
	 * and "" is returned when both are empty.
	 */
	public String getVerifiedName() {
		String result = "";
		if(verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
			result = verifiedinfo.realname.replace("\n", "");
        } else if (!TextUtils.isEmpty(nickname)) {
            result = nickname.replace("\n", "");
        }

		return result ;
	}

	/**获取头像（中图像）*/
	public String getAvatarM() {
		// Falls back to the base avatar when the medium one is null or empty; getAvatarL does the
		// same for the large one.
		return TextUtils.isEmpty(this.avatar_m) ? this.avatar : this.avatar_m;
	}

    public String getAvatarL() {
        return TextUtils.isEmpty(this.avatar_l) ? this.avatar : this.avatar_l;
    }

	public boolean isOfficial() {
		return verifiedinfo != null ? verifiedinfo.official : false;
	}

	/**
	 * Returns the verification credentials, then the signature, then "", so the result is never
	 * null.
	 */
	public String getVerifiedDes() {

		if(verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.credentials)) {
			return verifiedinfo.credentials;
		} else if(!TextUtils.isEmpty(signature)) {
			return signature;
		}

		return "";
	}

	public String getFirstRowDes() {
		String des = getVerifiedDes();
		// split takes a regex and drops trailing empty strings. "a\nb" gives "a", and a text of
		// only "\n" gives an empty array, so "" is returned.
		String[] split = des.split("\\n");
		if(split != null && split.length > 0) {
			return split[0];
		}

		return "";
	}

	public String getVerifiedLabel() {
		// Returns the first label or "" when there is no verifiedinfo, no label list or an empty
		// one.
		return verifiedinfo != null && verifiedinfo.label != null && verifiedinfo.label.size() > 0 ? verifiedinfo.label.get(0) : "";
	}

    public boolean isStudentVerified() {
        return vs_status == 2;
    }

    /**
     * 是否已经存在标签
     */
    public boolean isExistLable(){
        // True only when the first label exists and is not empty.
        return !(verifiedinfo == null || verifiedinfo.label == null || verifiedinfo.label.size() <= 0) && !TextUtils.isEmpty(verifiedinfo.label.get(0));
    }


	/**
	 * Takes the first medal whose kind is "tuhao" and parses its medal string, e.g. "3" gives 3.
	 * The scan stops at that first match even when parsing fails, in which case the result stays
	 * 0.
	 */
	public int getTuHaoMedal() {
		int tuhaoMedal = 0;
		if (medal != null && medal.size() > 0) {
			for (MedalBean medalBean : medal) {
				if (TextUtils.equals(medalBean.kind, TUHAO_MEDAL_TOKEN)) {
					try {
						tuhaoMedal = Integer.parseInt(medalBean.medal);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		return tuhaoMedal;
	}

    public static enum GENDER_TYPE {
        MALE, FEMALE, UNKNOWN
    }

    /**
     * Matches "F" and "M" without regard to case; anything else, null included, is UNKNOWN.
     */
    public GENDER_TYPE getGenderTyle() {
        if ("F".equalsIgnoreCase(gender)) {
            return GENDER_TYPE.FEMALE;
        } else if ("M".equalsIgnoreCase(gender)) {
            return GENDER_TYPE.MALE;
        }
        return GENDER_TYPE.UNKNOWN;
    }


    public AuchorBean() {
    }

    /**
     * Copies only the fields assigned below; all others keep their defaults, so userid, avatar_m
     * and medal are lost. verifiedinfo, profiles and verifiedresult are shared by reference, not
     * copied.
     */
    @Override
    public AuchorBean clone() {
        AuchorBean result = new AuchorBean();
        result.uid = uid;
        result.nickname = nickname;
        result.avatar = avatar;
        result.avatar_l = avatar_l;
        result.location = location;
        result.followed = followed;
        result.signature = signature;
        result.gender = gender;
        result.astro = astro;
        result.lives = lives;
        result.watches = watches;
        result.praises = praises;
        result.followings = followings;
        result.followers = followers;
        result.blocked = blocked;
        result.isnew = isnew;
        result.verified = verified;
        result.verifiedinfo = verifiedinfo;
        result.token = token;
        result.profiles = profiles;
        result.verifiedresult = verifiedresult;
        return result;
    }

    /**
     * When no user is logged in, this returns a bean with default values only. When logged in, a
     * medal list is built only for a tuhao value above 0, so getTuHaoMedal on the result returns
     * the same number.
     */
    public static AuchorBean createFromUser() {
        AuchorBean user = new AuchorBean();
        if(UserInfoManager.isLoggedIn()) {
            user.uid = UserInfoManager.getInstance().getUid();
            user.avatar = UserInfoManager.getAvatar();
            user.avatar_m = UserInfoManager.getAvatarMedium();
            user.avatar_l = UserInfoManager.getAvatarLarge();
            user.nickname = UserInfoManager.getNickname();
            user.signature = UserInfoManager.getSignature();
            user.astro = UserInfoManager.getAstro();
            user.gender = UserInfoManager.getGender();
            user.location = UserInfoManager.getLocation();
            user.exp = UserInfoManager.getExp();
            user.level = UserInfoManager.getLevel();
			user.newbiew = UserInfoManager.isNewbie();
            user.verified = UserInfoManager.isVerified();
            user.verifiedinfo = new VerifiedBean();
            user.verifiedinfo.type = UserInfoManager.getVerifiedType();
            user.verifiedinfo.realname = UserInfoManager.getDisplayName();
            user.verifiedinfo.credentials = UserInfoManager.getDisplayCredentials();
            user.verifiedinfo.official = UserInfoManager.isOfficial();
			int tuhaoMedal = UserInfoManager.getTuhaoMedal();
			if (tuhaoMedal > 0) {
				ArrayList<MedalBean> medalBeanList = new ArrayList<MedalBean>();
				MedalBean medalBean = new MedalBean();
				medalBean.kind = AuchorBean.TUHAO_MEDAL_TOKEN;
				medalBean.medal = String.valueOf(tuhaoMedal);
				medalBeanList.add(medalBean);
				user.medal = medalBeanList;
			}
        }
        return user;
    }

    public static class AuchorBeanParser implements IParser<AuchorBean> {
        @Override
        public AuchorBean parse(JSONObject jsonObject) {
            // Gson fills fields by name from the JSON text.
            return GsonUtil.fromJson(jsonObject.toString(),AuchorBean.class);
        }
    }

    @Override
    public void storeData(ServerData data) {
        // Stores the ServerData; it is carried in the Parcel as the last entry.
        this.mServerData = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back by position.
     * Adding, removing or reordering a field here requires the same change there, or every later
     * field is read wrong. Booleans are written as a byte of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
		// BaseBean's fields go first, matching super(in) in the reading constructor.
		super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeString(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.avatar_m);
        dest.writeString(this.avatar_l);
        dest.writeString(this.location);
        dest.writeByte(followed ? (byte) 1 : (byte) 0);
        dest.writeString(this.signature);
        dest.writeString(this.source);
        dest.writeByte(hasmb ? (byte) 1 : (byte) 0);
        dest.writeString(this.gender);
        dest.writeString(this.astro);
        dest.writeInt(this.feeds);
        dest.writeInt(this.lives);
        dest.writeInt(this.watches);
        dest.writeLong(this.praises);
        dest.writeInt(this.followings);
        dest.writeInt(this.followers);
        dest.writeByte(blocked ? (byte) 1 : (byte) 0);
        dest.writeByte(isnew ? (byte) 1 : (byte) 0);
        dest.writeString(this.sign);
        dest.writeByte(verified ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.verifiedinfo, flags);
        dest.writeString(this.qrcode);
        dest.writeString(this.token);
        dest.writeParcelable(this.profiles, flags);
        dest.writeParcelable(this.verifiedresult, flags);
        dest.writeByte(isYouke ? (byte) 1 : (byte) 0);
        dest.writeByte(haspass ? (byte) 1 : (byte) 0);
        dest.writeByte(bindmobile ? (byte) 1 : (byte) 0);
        dest.writeByte(needbind ? (byte) 1 : (byte) 0);
        dest.writeByte(weak ? (byte) 1 : (byte) 0);
        dest.writeLong(this.balance);
        dest.writeLong(this.rank);
        dest.writeInt(this.level);
        dest.writeLong(this.exp);
        dest.writeByte(notice ? (byte) 1 : (byte) 0);
        dest.writeString(this.usign);
        // A null medal list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(medal);
        dest.writeByte(forbidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.fieldControlType);
        dest.writeLong(this.living);
        dest.writeInt(this.vs_status);
        dest.writeString(this.vs_realname);
        dest.writeString(this.vs_school);
        dest.writeString(this.option_student);
        dest.writeString(this.iden_source);
        dest.writeByte(isCheck ? (byte) 1 : (byte) 0);
        dest.writeByte(iscert ? (byte) 1 : (byte) 0);
        dest.writeByte(isadult ? (byte) 1 : (byte) 0);
        dest.writeInt(this.issuperstart);
        dest.writeParcelable(this.feed, flags);
        dest.writeParcelable(this.tags, flags);
        dest.writeInt(this.is_author_task);
        dest.writeInt(this.authorlevel);
        dest.writeLong(this.authorexp);
        dest.writeInt(this.is_welfare);
        dest.writeParcelable(this.open_author_task, flags);
        dest.writeParcelable(this.sun_task, flags);
        dest.writeString(this.mbregion);
        dest.writeString(this.mbcode);
        dest.writeByte(newbiew ? (byte) 1 : (byte) 0);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.signin, flags);
        dest.writeLong(this.since_reg);
        dest.writeString(this.distance);
		dest.writeInt(this.online);
        dest.writeString(this.online_duration);
        dest.writeParcelable(this.mServerData,flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A byte that is not 0 becomes true.
     */
    protected AuchorBean(Parcel in) {
		super(in);
        this.uid = in.readString();
        this.userid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.avatar_m = in.readString();
        this.avatar_l = in.readString();
        this.location = in.readString();
        this.followed = in.readByte() != 0;
        this.signature = in.readString();
        this.source = in.readString();
        this.hasmb = in.readByte() != 0;
        this.gender = in.readString();
        this.astro = in.readString();
        this.feeds = in.readInt();
        this.lives = in.readInt();
        this.watches = in.readInt();
        this.praises = in.readLong();
        this.followings = in.readInt();
        this.followers = in.readInt();
        this.blocked = in.readByte() != 0;
        this.isnew = in.readByte() != 0;
        this.sign = in.readString();
        this.verified = in.readByte() != 0;
        this.verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
        this.qrcode = in.readString();
        this.token = in.readString();
        this.profiles = in.readParcelable(ProfilesBean.class.getClassLoader());
        this.verifiedresult = in.readParcelable(VerifiedResultBean.class.getClassLoader());
        this.isYouke = in.readByte() != 0;
        this.haspass = in.readByte() != 0;
        this.bindmobile = in.readByte() != 0;
        this.needbind = in.readByte() != 0;
        this.weak = in.readByte() != 0;
        this.balance = in.readLong();
        this.rank = in.readLong();
        this.level = in.readInt();
        this.exp = in.readLong();
        this.notice = in.readByte() != 0;
        this.usign = in.readString();
        this.medal = in.createTypedArrayList(MedalBean.CREATOR);
        this.forbidden = in.readByte() != 0;
        this.fieldControlType = in.readString();
        this.living = in.readLong();
        this.vs_status = in.readInt();
        this.vs_realname = in.readString();
        this.vs_school = in.readString();
        this.option_student = in.readString();
        this.iden_source = in.readString();
        this.isCheck = in.readByte() != 0;
        this.iscert = in.readByte() != 0;
        this.isadult = in.readByte() != 0;
        this.issuperstart = in.readInt();
        this.feed = in.readParcelable(PersonFeed.class.getClassLoader());
        this.tags = in.readParcelable(Tags.class.getClassLoader());
        this.is_author_task = in.readInt();
        this.authorlevel = in.readInt();
        this.authorexp = in.readLong();
        this.is_welfare = in.readInt();
        this.open_author_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
        this.sun_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
        this.mbregion = in.readString();
        this.mbcode = in.readString();
        this.newbiew = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.signin = in.readParcelable(SigninBean.class.getClassLoader());
        this.since_reg = in.readLong();
        this.distance = in.readString();
		this.online = in.readInt();
        this.online_duration = in.readString();
        this.mServerData = in.readParcelable(ServerData.class.getClassLoader());
    }

    /**
     * Android needs this static CREATOR field to rebuild AuchorBean objects from a Parcel.
     */
    public static final Creator<AuchorBean> CREATOR = new Creator<AuchorBean>() {
        @Override
        public AuchorBean createFromParcel(Parcel source) {
            return new AuchorBean(source);
        }

        @Override
        public AuchorBean[] newArray(int size) {
            return new AuchorBean[size];
        }
    };
}
