package com.soltevel.app.car.entity;

import java.util.List;

/**
 * The logged-in user's profile, as CustomerInfoRequest and LoginVerifyRequest read it.
 **/
public class ViolationOrder {
    public String userId;
    public String userKey;
    public String nickName;
    public int sex;
    public String phone;
    public String email;
    public int emailStatus;
    public String headImageUrl;
    public int isGuide;
    /**
     * The main tab to open: 0 fetching a car, 1 on a trip.
     */
    public int orderStatus;
    public String noticeMinutes;
    public double balance;
    public double invoiceAmount;
    public String walletDescription;
    public int walletNotice;
    public String shareCode;
    public int syhPointNum;
    public int cardType;
    public String cardTypeDesc;

    public int csAuthStatus;
    public int csCardEnabled;
    public String realNameDesc;
    public String licenseRefuseReason;
    public String drivingLicenseImage;
    /**
     * The points left on the driving licence.
     */
    public String score;
    public String frontImageUrl;
    public String backImageUrl;
    public String idcardUserFront;
    public String idcardUserHand;
    public String authUrl;
    public String arAccess;

    public int payType;
    public int payStatus;
    public int totalScore;
    public double overdueFee;

    public FineInfo drivingLicenseAuth;

    /**
     * creditCards, fineDetails, drivingLicenseAuth and payOrderDetail start as null and stay so
     * unless filled in. Unlike RoutePlan's waypoints, no empty default is set.
     */
    public List<ViolationRecord> creditCards;

    public List<PayFineDetail> fineDetails;

    public PayOrderDetail payOrderDetail;
}
