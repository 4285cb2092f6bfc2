/*
 * Holds process-wide settings for the card and liveness screens in one companion object: theme
 * number, button texts, hex colour strings, text sizes, typefaces, drawable resource IDs, request
 * values and nullable result callbacks. Every property is a mutable var with a default, so values
 * set by one caller are seen by all later readers for the life of the process. Settings must be
 * assigned before the code that reads them runs.
 */
package com.vn.zalrimex.util

import android.graphics.Typeface
import com.vn.zalrimex.R

class CustomSdk {
    companion object {
        /**
         * Default theme is 0; no other value is given meaning here.
         */
        var customTheme = 0
        var frontBtnText: String = ""
        var backBtnText: String = ""
        var submitBtnText: String = ""
        var frontImageBase64Str: String = ""
        var typeIdCard: String = ""
        var codeTransaction: String = ""
        /**
         * Default request root; it ends with a slash.
         */
        var baseUrl: String = "https://api.ekyc.example/api/"
        /**
         * Eight hex digits with alpha first, unlike the six-digit #RRGGBB colour strings that
         * follow.
         */
        var livenessIndicatorColor: String = "#FF018786"
        var idNumber: String = ""
        var token: String = "YOUR_API_TOKEN"
        var header_code: String ="YOUR_HEADER_CODE"
        var currentLanguage: String = "en"

        /*Content Text*/
        var contentColor : String = "#ffffff"
        /**
         * Plain Float sizes; the unit is not fixed here.
         */
        var contentTextSize : Float = 18.0f
        var contentTypeFace : Typeface = Typeface.SANS_SERIF


        var contentDesColor : String = "#ffffff"
        var contentDesTextSize : Float = 14.0f
        var contentDesTypeFace : Typeface = Typeface.SANS_SERIF

        /*Header Text*/
        var headerColor : String = "#000000"
        var headerTextSize : Float = 36.0f
        var headerTypeFace : Typeface = Typeface.SANS_SERIF


        /*ButtonSdk Text*/
        var buttonTextColor : String = "#666666"
        var buttonTextTextSize : Float = 20.0f
        var buttonTextTypeFace : Typeface = Typeface.SANS_SERIF

        /*ButtonSdk Main Text*/
        var buttonMainTextColor : String = "#666666"
        var buttonMainTextTextSize : Float = 20.0f
        var buttonMainTextTypeFace : Typeface = Typeface.SANS_SERIF

        /*ButtonSdk Choose Text*/
        var buttonChooseTextColor : String = "#666666"
        var buttonChooseTextTextSize : Float = 20.0f
        var buttonChooseTextTypeFace : Typeface = Typeface.SANS_SERIF

        /*Background*/
        var backgroundButton : Int = R.drawable.bg_large_rounded_corner_white_border
        var backgroundDotButton : Int = R.drawable.bg_large_rounded_corner_white_border_dot
        var backgroundButtonChooseType : Int = R.drawable.bg_large_rounded_corner_white_border_choose
        var bgChooseTypeColor : String = "#ffffff"
        /**
         * Defaults to the same drawable as backgroundButtonChooseType, so changing one leaves the
         * other unchanged.
         */
        var backgroundButtonMain : Int = R.drawable.bg_large_rounded_corner_white_border_choose
        var backgroundImageButton : Int = R.drawable.background
        var imgButton : Int = R.drawable.ic_photo
        var imgFlashButton : Int = R.drawable.flash
        var imgRotateButton: Int = R.drawable.rotate
        var bgPickImageColor: String = "#000000"
        var bgMainButtonColor: String = "#ffffff"

        var imgCloseIcon: Int = R.drawable.ic_close_orange

        /**
         * Each callback is null until assigned, so callers must check for null or use ?.invoke.
         */
        var errorCallback: ((errorMessage: String) -> Unit?)? = null
        var successCallbackOrc: ((orcData: String) -> Unit?)? = null
        var successCallbackLiveness: ((livenessData: String) -> Unit?)? = null
        var successCallbackUpdateProfile: ((idTransaction: String) -> Unit?)? = null
        var frontImageStr: ((encodeImageStr: String) -> Unit?)? = null
        var backImageStr: ((encodeImageStr: String) -> Unit?)? = null
        var typeCardIdStr: ((encodeImageStr: String) -> Unit?)? = null
        var orcDataModel: ((orcData: String) -> Unit?)? = null
        var livenessDataModel: ((livenesData: String) -> Unit?)? = null
        var listImageFromVideo: ((listImage: String) -> Unit?)? = null
        var updateProfileImg: ((imageUrl: String) -> Unit?)? = null
        var code_transaction: ((code_trans: String) -> Unit?)? = null
    }
}
