/*
 * Sends named click events to the analytics library through static methods grouped by screen.
 * Every method forwards the Context it is given and a fixed id to MobclickAgent.onEvent, and
 * nothing is kept here between calls. Only trackVerificationEntry adds a label. The prefix of each
 * id is the group name without Events, so PayEvents sends Pay_ ids and MainPage sends MainPage_
 * ones.
 */
package com.soltevel.app.car.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng click events, one nested class per screen group. Each event id is the group and the
 * clicked item, e.g. "MainPage_menu"; ids are counted by name on the analytics side, so renaming
 * one starts a new counter.
 */
public class EventTracker {
    /**
     * Balance ids. clickRecharge and clickRechargeRecord are separate counters, so each button
     * must call its own method.
     */
    public static class BalanceEvents {
        public static void clickBalanceRecord(Context context) {
            MobclickAgent.onEvent(context, "Balance_balanceRecord");
        }
        public static void clickRecharge(Context context) {
            MobclickAgent.onEvent(context, "Balance_recharge");
        }
        public static void clickRechargeRecord(Context context) {
            MobclickAgent.onEvent(context, "Balance_rechargeRecord");
        }
    }

    /**
     * ChangeCar ids. This clickCoupon is a separate counter from the CouponEvents ids and from
     * UserCenterEvents.clickCoupons.
     */
    public static class ChangeCarEvents {
        public static void clickCoupon(Context context) {
            MobclickAgent.onEvent(context, "ChangeCar_coupon");
        }
        public static void clickLockDoor(Context context) {
            MobclickAgent.onEvent(context, "ChangeCar_lockDoor");
        }
    }

    /**
     * Coupon ids, counted apart from ChangeCar_coupon and UserCenter_coupons.
     */
    public static class CouponEvents {
        public static void clickExchange(Context context) {
            MobclickAgent.onEvent(context, "Coupon_exchange");
        }
        public static void clickExchangeHistory(Context context) {
            MobclickAgent.onEvent(context, "Coupon_exchangeHistory");
        }
        public static void clickMyCoupons(Context context) {
            MobclickAgent.onEvent(context, "Coupon_myCoupons");
        }
    }

    /**
     * A single id, CreditCard_bind. UserCenterEvents.clickCreditCard sends a different id,
     * UserCenter_creditCard.
     */
    public static class CreditCardEvents {
        public static void clickBind(Context context) {
            MobclickAgent.onEvent(context, "CreditCard_bind");
        }
    }

    /**
     * Current ids. clickOpenDoor, clickNavigation and clickMore share names with SearchCarEvents
     * but send Current_ ids, so the class chosen decides which counter grows.
     */
    public static class CurrentEvents {
        public static void clickChangeCar(Context context) {
            MobclickAgent.onEvent(context, "Current_changeCar");
        }
        public static void clickGuide(Context context) {
            MobclickAgent.onEvent(context, "Current_guide");
        }
        public static void clickLockSwitch(Context context) {
            MobclickAgent.onEvent(context, "Current_lockSwitch");
        }
        public static void clickModify(Context context) {
            MobclickAgent.onEvent(context, "Current_modify");
        }
        public static void clickMore(Context context) {
            MobclickAgent.onEvent(context, "Current_more");
        }
        public static void clickNavigation(Context context) {
            MobclickAgent.onEvent(context, "Current_navigation");
        }
        public static void clickOpenDoor(Context context) {
            MobclickAgent.onEvent(context, "Current_openDoor");
        }
    }

    /**
     * Invite ids, one for each share target.
     */
    public static class InviteEvents {
        public static void clickFriendCircle(Context context) {
            MobclickAgent.onEvent(context, "Invite_friendCircle");
        }
        public static void clickWeChat(Context context) {
            MobclickAgent.onEvent(context, "Invite_weChat");
        }
    }

    /**
     * The class name has no Events suffix, but it follows the same pattern, and its ids begin with
     * MainPage_.
     */
    public static class MainPage {
        public static void clickEndPoint(Context context) {
            MobclickAgent.onEvent(context, "MainPage_endPoint");
        }
        public static void clickMenu(Context context) {
            MobclickAgent.onEvent(context, "MainPage_menu");
        }
        public static void clickPointList(Context context) {
            MobclickAgent.onEvent(context, "MainPage_pointList");
        }
        public static void clickSameAsStart(Context context) {
            MobclickAgent.onEvent(context, "MainPage_sameAsStart");
        }
        public static void clickUseCar(Context context) {
            MobclickAgent.onEvent(context, "MainPage_useCar");
        }
    }

    /**
     * One id, MessageCenter_messageEntry.
     */
    public static class MessageCenter {
        public static void clickMessageEntry(Context context) {
            MobclickAgent.onEvent(context, "MessageCenter_messageEntry");
        }
    }

    /**
     * The prefix is Pay_, not PayEvents_.
     */
    public static class PayEvents {
        public static void clickPayment(Context context) {
            MobclickAgent.onEvent(context, "Pay_payment");
        }
    }

    /**
     * Personal ids. clickInvoice here sends Personal_invoice, which is separate from
     * TripEvents.clickInvoice and from the two SettingsHelp invoice ids.
     */
    public static class PersonalEvents {
        public static void clickAd(Context context) {
            MobclickAgent.onEvent(context, "Personal_ad");
        }
        public static void clickAvatar(Context context) {
            MobclickAgent.onEvent(context, "Personal_avatar");
        }
        public static void clickDeposit(Context context) {
            MobclickAgent.onEvent(context, "Personal_deposit");
        }
        public static void clickInvoice(Context context) {
            MobclickAgent.onEvent(context, "Personal_invoice");
        }
        public static void clickStudent(Context context) {
            MobclickAgent.onEvent(context, "Personal_student");
        }
    }

    /**
     * Photo ids for the popups and the two submit steps; photo1 and photo2 are counted apart.
     */
    public static class PhotoEvents {
        public static void clickMapPopupConfirm(Context context) {
            MobclickAgent.onEvent(context, "Photo_mapPopupConfirm");
        }
        public static void clickMapPopupMap(Context context) {
            MobclickAgent.onEvent(context, "Photo_mapPopupMap");
        }
        public static void clickPhoto1Submit(Context context) {
            MobclickAgent.onEvent(context, "Photo_photo1Submit");
        }
        public static void clickPhoto2Submit(Context context) {
            MobclickAgent.onEvent(context, "Photo_photo2Submit");
        }
        public static void clickPopup2Confirm(Context context) {
            MobclickAgent.onEvent(context, "Photo_popup2Confirm");
        }
    }

    /**
     * SearchCar ids. clickFeedback here is separate from UserCenterEvents.clickFeedback, and
     * clickOpenDoor, clickNavigation and clickMore are separate from their CurrentEvents
     * namesakes.
     */
    public static class SearchCarEvents {
        public static void clickCancelTrip(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_cancelTrip");
        }
        public static void clickContact(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_contact");
        }
        public static void clickDial(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_dial");
        }
        public static void clickFaultReport(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_faultReport");
        }
        public static void clickFeedback(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_feedback");
        }
        public static void clickMore(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_more");
        }
        public static void clickNavigation(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_navigation");
        }
        public static void clickOpenDoor(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_openDoor");
        }
        public static void clickSearchCar(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_searchCar");
        }
        public static void clickSoundSearch(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_soundSearch");
        }
        public static void clickVehicleLocate(Context context) {
            MobclickAgent.onEvent(context, "SearchCar_vehicleLocate");
        }
    }

    /**
     * Twelve SettingsHelp ids. Each method name matches its id's suffix one to one, so a new item
     * needs both a method and a matching id string.
     */
    public static class SettingsHelpEvents {
        public static void clickAutoPayment(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_autoPayment");
        }
        public static void clickBrand(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_brand");
        }
        public static void clickEnableCityMode(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_enableCityMode");
        }
        public static void clickInsurance(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_insurance");
        }
        public static void clickInvoiceHistory(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_invoiceHistory");
        }
        public static void clickInvoiceRequest(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_invoiceRequest");
        }
        public static void clickQuestions(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_questions");
        }
        public static void clickRanking(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_ranking");
        }
        public static void clickRegister(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_register");
        }
        public static void clickRules(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_rules");
        }
        public static void clickTerms(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_terms");
        }
        public static void clickViolations(Context context) {
            MobclickAgent.onEvent(context, "SettingsHelp_violations");
        }
    }

    /**
     * Trip ids. clickInvoice here sends Trip_invoice, which is separate from Personal_invoice and
     * the SettingsHelp invoice ids.
     */
    public static class TripEvents {
        public static void clickCompare(Context context) {
            MobclickAgent.onEvent(context, "Trip_compare");
        }
        public static void clickDetails(Context context) {
            MobclickAgent.onEvent(context, "Trip_details");
        }
        public static void clickInvoice(Context context) {
            MobclickAgent.onEvent(context, "Trip_invoice");
        }
        public static void clickRedPacket(Context context) {
            MobclickAgent.onEvent(context, "Trip_redPacket");
        }
        public static void clickShare(Context context) {
            MobclickAgent.onEvent(context, "Trip_share");
        }
    }

    /**
     * UseCar ids, including the popup's confirm and not-now choices as two separate counters.
     */
    public static class UseCarEvents {
        public static void clickCarInstructions(Context context) {
            MobclickAgent.onEvent(context, "UseCar_carInstructions");
        }
        public static void clickConfirmUseCar(Context context) {
            MobclickAgent.onEvent(context, "UseCar_confirmUseCar");
        }
        public static void clickCostEstimate(Context context) {
            MobclickAgent.onEvent(context, "UseCar_costEstimate");
        }
        public static void clickPopupConfirm(Context context) {
            MobclickAgent.onEvent(context, "UseCar_popupConfirm");
        }
        public static void clickPopupNotNow(Context context) {
            MobclickAgent.onEvent(context, "UseCar_popupNotNow");
        }
        public static void clickSelectCar(Context context) {
            MobclickAgent.onEvent(context, "UseCar_selectCar");
        }
    }

    /**
     * UserCenter ids, one for each menu entry. clickCoupons, clickCreditCard and clickFeedback
     * send UserCenter_ ids, not the Coupon_, CreditCard_ or SearchCar_ ones.
     */
    public static class UserCenterEvents {
        public static void clickActivities(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_activities");
        }
        public static void clickBalance(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_balance");
        }
        public static void clickCoupons(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_coupons");
        }
        public static void clickCreditCard(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_creditCard");
        }
        public static void clickCustomerService(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_customerService");
        }
        public static void clickFeedback(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_feedback");
        }
        public static void clickProfile(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_profile");
        }
        public static void clickSettings(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_settings");
        }
        public static void clickTrips(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_trips");
        }
        public static void clickUserGuide(Context context) {
            MobclickAgent.onEvent(context, "UserCenter_userGuide");
        }
    }

    /**
     * Verification ids for the photo, ID-card, step and submit buttons, plus one labelled entry
     * event.
     */
    public static class VerificationEvents {
        public static void clickIdCardBack(Context context) {
            MobclickAgent.onEvent(context, "Verification_idCardBack");
        }
        public static void clickIdCardFront(Context context) {
            MobclickAgent.onEvent(context, "Verification_idCardFront");
        }
        public static void clickNextStep1(Context context) {
            MobclickAgent.onEvent(context, "Verification_nextStep1");
        }
        public static void clickNextStep2(Context context) {
            MobclickAgent.onEvent(context, "Verification_nextStep2");
        }
        public static void clickPhotoOne(Context context) {
            MobclickAgent.onEvent(context, "Verification_photoOne");
        }
        public static void clickPhotoTwo(Context context) {
            MobclickAgent.onEvent(context, "Verification_photoTwo");
        }
        public static void clickStudentCard(Context context) {
            MobclickAgent.onEvent(context, "Verification_studentCard");
        }
        /**
         * Verification_submit is its own counter, apart from the two next-step ids.
         */
        public static void clickSubmit(Context context) {
            MobclickAgent.onEvent(context, "Verification_submit");
        }
        /** source: where the user entered the verification flow, sent as the label. */
        public static void trackVerificationEntry(Context context, int source) {
            // String.valueOf turns the int into the label, so each source number shows as its own
            // label under Verification_entry; for example, 3 is sent as "3".
            MobclickAgent.onEvent(context, "Verification_entry", String.valueOf(source));
        }
    }
}
