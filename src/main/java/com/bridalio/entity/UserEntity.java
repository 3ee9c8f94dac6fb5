/*
 * Holds the logged-in user's profile as plain fields with getters and setters and no checks.
 * Identity, contact, area, school, grade and interest fields sit beside counters such as fansnum,
 * follownum, score and messagecount. Many fields, including name, password, email and the
 * counters, have a setter but no getter here, so they are stored but not read back through this
 * class. Unset Strings read as null and unset ints as 0.
 */
package com.bridalio.entity;

/**
 * The logged-in user's profile. schoolId is kept as text; it arrives as text or as a number.
 */
public class UserEntity {

	private String validateCode;
	private int checkAttention;
	private String id;
	private String code;
	private String name;
	private String password;
	private String email;
	private String tel;
	private String phone;
	private String usertype;
	private int gender;
	private String areaCode;
	private String areaName;
	/**
	 * Both setSchoolID and setSchoolId write this field; a later call replaces the earlier value
	 * whichever form it used.
	 */
	private String schoolId;
	private String schoolName;
	private String umUserid;
	private String summary;
	private String headPic;
	private int fansnum;
	private int follownum;
	private int score;
	private int ratingsnumb;
	private int delFlag;
	private String createTime;
	private String createMan;
	private int messagecount;
	private int emailBind;
	/**
	 * gradeId is an int while gradeName is text; an unset gradeId reads 0.
	 */
	private int gradeId;
	private String gradeName;
	/**
	 * interestIds and interestNames are each held as a single String, not a list; this class does
	 * not split them.
	 */
	private String interestIds;
	private String interestNames;

	public String getValidateCode() {
		return validateCode;
	}
	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}
	public void setCheckAttention(int checkAttention) {
		this.checkAttention = checkAttention;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getSchoolId() {
		return schoolId;
	}
	/**
	 * Takes the id already as text and stores it unchanged.
	 */
	public void setSchoolID(String schoolId) {
		this.schoolId = schoolId;
	}
	/**
	 * Converts with String.valueOf, so 1024 is stored as "1024" and getSchoolId returns text in
	 * both cases; this setter differs from setSchoolID in the case of its last letter and in
	 * parameter type.
	 */
	public void setSchoolId(int schoolId) {
		this.schoolId = String.valueOf(schoolId);
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public void setUmUserid(String umUserid) {
		this.umUserid = umUserid;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public void setFansnum(int fansnum) {
		this.fansnum = fansnum;
	}
	public void setFollownum(int follownum) {
		this.follownum = follownum;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setRatingsnumb(int ratingsnumb) {
		this.ratingsnumb = ratingsnumb;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}
	public void setMessagecount(int messagecount) {
		this.messagecount = messagecount;
	}
	public void setEmailBind(int emailBind) {
		this.emailBind = emailBind;
	}
	public int getGradeId() {
		return gradeId;
	}
	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	public String getInterestIds() {
		return interestIds;
	}
	public void setInterestIds(String interestIds) {
		this.interestIds = interestIds;
	}
	public String getInterestNames() {
		return interestNames;
	}
	public void setInterestNames(String interestNames) {
		this.interestNames = interestNames;
	}
}
