package com.soltevel.app.car.entity;

import java.util.List;

/**
 * 违章订单总的实体类
 **/
public class ViolationOrder {
    public String orderId;
    public String plateNo;
    public String carType;
    public String carModel;
    public String ownerName;
    public String idCard;
    public String phone;
    public String city;
    public String agency;
    public int totalScore;
    public int fineCount;
    public int pointsDeducted;
    public double overdueFee;
    public int overdueDays;
    public int status;
    public int payType;
    public int payStatus;
    public String mark;
    public String createTime;
    public String updateTime;
    public String remark;
    public int year;
    public String code;
    public String district;
    public String street;
    public double longitude;
    public double latitude;
    public String region;
    public int flag1;
    public int flag2;
    public int flag3;
    public int flag4;

    public FineInfo fineInfo;

    /**
     * violations, fineDetails, fineInfo and payOrder start as null and stay so unless filled in.
     * Unlike RoutePlan's waypoints, no empty default is set.
     */
    public List<ViolationRecord> violations;

    public List<PayFineDetail> fineDetails;

    public PayOrderDetail payOrder;
}
