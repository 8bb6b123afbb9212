/*
 * Carries the reply to a nickname profile request; every field defaults to an empty string.
 */
package com.evrorex.mynewstand.models

data class CreateNicknameProfileResponse(
    val status: String = "",
    val Failure_Reason: String = "",
    val Nickname: String = "",
    val msg: String = "",
    val ExistingNickname: String = "",
    val User_token: String = "")
