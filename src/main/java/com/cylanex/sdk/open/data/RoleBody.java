/*
 * Holds a game role's details as plain strings, filled through chained setters and read back
 * through getters or toString. Numeric values such as level, gold or combat power are stored as
 * given, with no parsing or checking.
 */
package com.cylanex.sdk.open.data;

/**
 * description 游戏角色信息（上报给服务端）：区服、角色、等级、VIP 等级、金币、钻石、职业、转生等级、战力、扩展信息
 */
public class RoleBody {
	
	/**
	 * Every field starts null and stays null until its setter is called.
	 */
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String roleVipLevel;
	private String roleGold;
	private String roleDiamond;
	private String roleProfession;
	private String reincarnationLevel;
	private String combat;
	private String extend;
	
	/**
	 * Leaves all fields null, so callers set only what they have through the chained setters.
	 */
	public RoleBody() {
	}
	
	public String getServerId() {
		return serverId;
	}
	
	/**
	 * Each setter returns this so calls can chain, e.g. new
	 * RoleBody().setServerId("1").setRoleId("7").setRoleLevel("30").
	 */
	public RoleBody setServerId(String serverId) {
		this.serverId = serverId;
		return this;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public RoleBody setServerName(String serverName) {
		this.serverName = serverName;
		return this;
	}
	
	public String getRoleId() {
		return roleId;
	}
	
	public RoleBody setRoleId(String roleId) {
		this.roleId = roleId;
		return this;
	}
	
	public String getRoleName() {
		return roleName;
	}
	
	public RoleBody setRoleName(String roleName) {
		this.roleName = roleName;
		return this;
	}
	
	public String getRoleLevel() {
		return roleLevel;
	}
	
	public RoleBody setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
		return this;
	}
	
	public String getRoleVipLevel() {
		return roleVipLevel;
	}
	
	public RoleBody setRoleVipLevel(String roleVipLevel) {
		this.roleVipLevel = roleVipLevel;
		return this;
	}
	
	public String getRoleGold() {
		return roleGold;
	}
	
	public RoleBody setRoleGold(String roleGold) {
		this.roleGold = roleGold;
		return this;
	}
	
	public String getRoleDiamond() {
		return roleDiamond;
	}
	
	public RoleBody setRoleDiamond(String roleDiamond) {
		this.roleDiamond = roleDiamond;
		return this;
	}
	
	public String getRoleProfession() {
		return roleProfession;
	}
	
	public RoleBody setRoleProfession(String roleProfession) {
		this.roleProfession = roleProfession;
		return this;
	}
	
	public String getReincarnationLevel() {
		return reincarnationLevel;
	}
	
	public RoleBody setReincarnationLevel(String reincarnationLevel) {
		this.reincarnationLevel = reincarnationLevel;
		return this;
	}
	
	public String getCombat() {
		return combat;
	}
	
	public RoleBody setCombat(String combat) {
		this.combat = combat;
		return this;
	}
	
	public String getExtend() {
		return extend;
	}
	
	public RoleBody setExtend(String extend) {
		this.extend = extend;
		return this;
	}
	
	@Override
	public String toString() {
		// Quotes every value, so an unset field shows as 'null' in the text.
		return "{" + "serverId='" + serverId + '\'' + ", serverName='" + serverName + '\'' + ", roleId='" + roleId + '\'' + ", roleName='" + roleName + '\'' + ", roleLevel='" + roleLevel + '\'' + ", roleVipLevel='" + roleVipLevel + '\'' + ", roleGold='" + roleGold + '\'' + ", roleDiamond='" + roleDiamond + '\'' + ", roleProfession='" + roleProfession + '\'' + ", reincarnationLevel='" + reincarnationLevel + '\'' + ", combat='" + combat + '\'' + ", extend='" + extend + '\'' + '}';
	}
}
