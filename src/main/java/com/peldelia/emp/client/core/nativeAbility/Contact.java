/*
 * Plain holder for one address-book contact; every field is a string except phone and email, which
 * map numbered keys such as phone0 or email0 to values. There is no logic beyond getters and
 * setters.
 */
package com.peldelia.emp.client.core.nativeAbility;

import java.util.HashMap;

/**
 * 通讯录中的一个联系人（以 JSON 交给页面）
 */
public class Contact {
	private String firstName; // 名
	private String lastName; // 姓
	private String nickName; // 昵称
	private String companyName; // 公司
	private String departmentName; // 部门
	private String jobTitle; // 职位
	private String note; // 备注
	private String birthday; // 生日
	private HashMap<String, String> phone; // 电话：phone0、phone1 ...
	private HashMap<String, String> email; // 邮箱：email0、email1 ...

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public HashMap<String, String> getPhone() {
		return phone;
	}

	/**
	 * The caller's map itself is stored, so later changes to it show through this contact;
	 * setEmail does the same.
	 */
	public void setPhone(HashMap<String, String> phone) {
		this.phone = phone;
	}

	public HashMap<String, String> getEmail() {
		return email;
	}

	public void setEmail(HashMap<String, String> email) {
		this.email = email;
	}
}
