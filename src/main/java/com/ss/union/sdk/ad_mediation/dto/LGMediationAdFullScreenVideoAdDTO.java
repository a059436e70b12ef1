package com.ss.union.sdk.ad_mediation.dto;

/** A full-screen video ad request. */
public class LGMediationAdFullScreenVideoAdDTO extends UnifyBaseConfigAdDTO {
}
