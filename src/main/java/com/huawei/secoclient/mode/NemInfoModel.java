/*
 * Holds parsed network settings: two route lists, route type, route count, mask, gateway IP, DNS
 * server count and list, and vip. Values arrive through setters and are read back unchanged
 * through getters. The two route lists and the DNS list are kept as the very objects handed in.
 */
package com.huawei.secoclient.mode;

import java.util.List;

/**
 * nemInfo解析后内容
 */

public class NemInfoModel {
 private    List<RouteModel> routeTable;
  private   String routeType;
  /**
   * routeTblNum and DNSServerNum are Strings set separately from the lists; nothing here keeps
   * them equal to the sizes of routeTable or DNSServerList.
   */
  private   String routeTblNum;
  private   String mask;
  private   String gatewayIp;
  private   String DNSServerNum;
  private  List<String> DNSServerList;
  private   String vip;
  private List<RouteModel> exceptionRoute;

    public List<String> getDNSServerList() {
        return DNSServerList;
    }

    public String getDNSServerNum() {
        return DNSServerNum;
    }

    public List<RouteModel> getExceptionRoute() {
        return exceptionRoute;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public String getMask() {
        return mask;
    }

    public List<RouteModel> getRouteTable() {
        return routeTable;
    }

    public String getRouteTblNum() {
        return routeTblNum;
    }

    public String getRouteType() {
        return routeType;
    }

    public String getVip() {
        return vip;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show up through
     * getDNSServerList, and a null list is kept as null.
     */
    public void setDNSServerList(List<String> DNSServerList) {
        this.DNSServerList = DNSServerList;
    }

    public void setDNSServerNum(String DNSServerNum) {
        this.DNSServerNum = DNSServerNum;
    }

    public void setExceptionRoute(List<RouteModel> exceptionRoute) {
        this.exceptionRoute = exceptionRoute;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setRouteTable(List<RouteModel> routeTable) {
        this.routeTable = routeTable;
    }

    public void setRouteTblNum(String routeTblNum) {
        this.routeTblNum = routeTblNum;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
