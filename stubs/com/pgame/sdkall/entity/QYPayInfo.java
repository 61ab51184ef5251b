// Stand-in for the channel SDK's order description, which can't be had here: the real SDK is a
// closed vendor library. It holds what the game sets and lists it in toString.
package com.pgame.sdkall.entity;

public class QYPayInfo
{
	private String cpOrderId;
	private String roleId;
	private String roleName;
	private String callBackStr;
	private int payType;
	private int money;
	private String noticeUrl;
	private String productName;
	private int rate;
	private String gameGold;
	private String exStr;

	public void setCpOrderId(String cpOrderId)
	{
		this.cpOrderId = cpOrderId;
	}

	public void setRoleId(String roleId)
	{
		this.roleId = roleId;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public void setCallBackStr(String callBackStr)
	{
		this.callBackStr = callBackStr;
	}

	public void setPayType(int payType)
	{
		this.payType = payType;
	}

	public void setMoney(int money)
	{
		this.money = money;
	}

	public void setNoticeUrl(String noticeUrl)
	{
		this.noticeUrl = noticeUrl;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public void setRate(int rate)
	{
		this.rate = rate;
	}

	public void setGameGold(String gameGold)
	{
		this.gameGold = gameGold;
	}

	public void setExStr(String exStr)
	{
		this.exStr = exStr;
	}

	@Override
	public String toString()
	{
		return "QYPayInfo{cpOrderId=" + cpOrderId + ", roleId=" + roleId + ", roleName=" + roleName
				+ ", callBackStr=" + callBackStr + ", payType=" + payType + ", money=" + money
				+ ", noticeUrl=" + noticeUrl + ", productName=" + productName + ", rate=" + rate
				+ ", gameGold=" + gameGold + ", exStr=" + exStr + "}";
	}
}
