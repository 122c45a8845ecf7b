// Stand-in for the game-channel SDK's role report, which can't be had here: the setters that the
// app calls, and a toString of their values for the SDK stand-in's log.
package com.lingwan.lssuedsdk.bean.params;

public class GameRoleParams {

    private int reportType;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleUnionName;
    private String serverId;
    private String serverName;
    private String serverCreatedTime;
    private long roleCreateTime;
    private String roleVipLevel;
    private long roleUpLevelTime;
    private int roleBalance;
    private int total_recharge;
    private String professionName;
    private String professionId;

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleUnionName(String roleUnionName) {
        this.roleUnionName = roleUnionName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerCreatedTime(String serverCreatedTime) {
        this.serverCreatedTime = serverCreatedTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setRoleUpLevelTime(long roleUpLevelTime) {
        this.roleUpLevelTime = roleUpLevelTime;
    }

    public void setRoleBalance(int roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setTotal_recharge(int total_recharge) {
        this.total_recharge = total_recharge;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    @Override
    public String toString() {
        return "GameRoleParams{"
                + "reportType=" + reportType
                + ", roleId=" + roleId
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", roleUnionName=" + roleUnionName
                + ", serverId=" + serverId
                + ", serverName=" + serverName
                + ", serverCreatedTime=" + serverCreatedTime
                + ", roleCreateTime=" + roleCreateTime
                + ", roleVipLevel=" + roleVipLevel
                + ", roleUpLevelTime=" + roleUpLevelTime
                + ", roleBalance=" + roleBalance
                + ", total_recharge=" + total_recharge
                + ", professionName=" + professionName
                + ", professionId=" + professionId
                + "}";
    }
}
