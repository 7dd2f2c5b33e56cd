/*
 * Serializable profile of a user, holding identity, a token, two badge counters, three image
 * fields, contact details and free-text profile data. Identity and the editable profile fields
 * (sex, province, city, district, qq, ww, birthday, profession, hobby, introduction,
 * avatarThumbnail) have setters. Token, badges, avatar, avatarUrl, phone, email and userRank have
 * getters only, so they keep whatever value the object was created with.
 */
package com.la.model;

import java.io.Serializable;

/**
 * The signed-in user and other users' public info.
 */
public class UserModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String username;

	/**
	 * No setter exists for the token, unlike the profile fields below.
	 */
	private String token;

	/**
	 * Both badge fields are plain ints and read as 0 when never set.
	 */
	private int badge2;

	private int badge3;

	/**
	 * Three separate image fields; only avatarThumbnail can be changed through a setter.
	 */
	private String avatar;

	private String avatarThumbnail;

	private String avatarUrl;

	/**
	 * phone, email and userRank have getters only.
	 */
	private String phone;

	private String email;

	private String sex;

	private String userRank;

	private String province;

	private String city;

	private String district;

	private String qq;

	private String ww;

	/**
	 * Kept as plain text, so its format is whatever string was stored.
	 */
	private String birthday;

	private String profession;

	private String hobby;

	private String introduction;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getToken()
	{
		return token;
	}

	public int getBadge2()
	{
		return badge2;
	}

	public int getBadge3()
	{
		return badge3;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getAvatarThumbnail()
	{
		return avatarThumbnail;
	}

	public void setAvatarThumbnail(String avatarThumbnail)
	{
		this.avatarThumbnail = avatarThumbnail;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getEmail()
	{
		return email;
	}

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public String getUserRank()
	{
		return userRank;
	}

	public String getProvince()
	{
		return province;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getDistrict()
	{
		return district;
	}

	public void setDistrict(String district)
	{
		this.district = district;
	}

	public String getQq()
	{
		return qq;
	}

	public void setQq(String qq)
	{
		this.qq = qq;
	}

	public String getWw()
	{
		return ww;
	}

	public void setWw(String ww)
	{
		this.ww = ww;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public String getProfession()
	{
		return profession;
	}

	public void setProfession(String profession)
	{
		this.profession = profession;
	}

	public String getHobby()
	{
		return hobby;
	}

	public void setHobby(String hobby)
	{
		this.hobby = hobby;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public void setIntroduction(String introduction)
	{
		this.introduction = introduction;
	}
}
