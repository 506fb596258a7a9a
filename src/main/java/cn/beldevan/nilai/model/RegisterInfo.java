/*
 * Collects registration input as six strings with plain accessors and no validation. Each field
 * starts null, so a step that reads a value before an earlier step has set it gets null. Because
 * the class is Serializable, the whole filled-in object, password included, can be carried between
 * steps as one value.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 注册流程中填写的信息：手机号、验证码、头像路径、用户名、密码和邀请码。
 */
public class RegisterInfo implements Serializable {

	private static final long serialVersionUID = 4846573305435138184L;

	private String phone;
	private String phonecode;
	private String logopath;
	private String username;
	private String password;
	private String invitationCode;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhonecode() {
		return phonecode;
	}

	public void setPhonecode(String phonecode) {
		this.phonecode = phonecode;
	}

	public String getLogopath() {
		return logopath;
	}

	public void setLogopath(String logopath) {
		this.logopath = logopath;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}
}
