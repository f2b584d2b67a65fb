/*
 * Tells the AIR runtime which native functions the extension offers by mapping each
 * ActionScript-side name to a handler object. AneExtension.createContext creates this context once
 * and keeps it in common_fre_context, and its static helpers dispatch events through it. Each call
 * to getFunctions builds a fresh map with new handler instances, so any settings the handlers
 * share must live in AneExtension's static fields.
 */
package com.pelterio;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.pelterio.ga.FuncGA;
import com.pelterio.gcm.FuncGcmInit;
import com.pelterio.hash.FuncGetHash;
import com.pelterio.iap.FuncIapBuy;
import com.pelterio.iap.FuncIapInit;
import com.pelterio.input_msg.FuncInputMsg;
import com.pelterio.kakao.FuncKakaoAutoLogin;
import com.pelterio.kakao.FuncKakaoGetFriendsInfo;
import com.pelterio.kakao.FuncKakaoGetMyInfo;
import com.pelterio.kakao.FuncKakaoLogin;
import com.pelterio.kakao.FuncKakaoLogout;
import com.pelterio.kakao.FuncKakaoPostStory;
import com.pelterio.kakao.FuncKakaoSendMsg;
import com.pelterio.kakao.FuncKakaoUnregister;
import com.pelterio.notification.FuncNotification;
import com.pelterio.notification_cancel.FuncCancelNotification;
import com.pelterio.partytrack.FuncPartyTrackInit;
import com.pelterio.partytrack.FuncPartyTrackStageClear;
import com.pelterio.toast_ga.FuncToastGaAcquisition;
import com.pelterio.toast_ga.FuncToastGaActivation;
import com.pelterio.toast_ga.FuncToastGaConsumption;
import com.pelterio.toast_ga.FuncToastGaDeactivation;
import com.pelterio.toast_ga.FuncToastGaEvent;
import com.pelterio.toast_ga.FuncToastGaFriend;
import com.pelterio.toast_ga.FuncToastGaInit;
import com.pelterio.toast_ga.FuncToastGaLevelup;
import com.pelterio.toast_ga.FuncToastGaPromotionAvailable;
import com.pelterio.toast_ga.FuncToastGaPromotionLaunch;
import com.pelterio.toast_ga.FuncToastGaSpeedEnd;
import com.pelterio.toast_ga.FuncToastGaSpeedStart;
import com.pelterio.toast_iap.FuncToastIapBuy;
import com.pelterio.toast_iap.FuncToastIapInit;
import com.pelterio.toast_iap.FuncToastIapPushGoodsInfo;
import com.pelterio.uuid.FuncGetUuid;
import com.pelterio.vibration.FuncVibration;
import com.pelterio.web.FuncWebShow;

import java.util.HashMap;
import java.util.Map;

public class BaseContext extends FREContext
{
    /**
     * Releases nothing: the instance stays referenced by AneExtension.common_fre_context, and
     * createContext keeps returning it.
     */
    @Override
    public void dispose ( ) {}

    /**
     * The keys are the exact strings the ActionScript side passes when it calls a function. A key
     * renamed here must be renamed there letter for letter, or the call finds no handler. Putting
     * the same key twice would keep only the later handler.
     */
    @Override
    public Map<String, FREFunction> getFunctions ( )
    {
        // 반환할 값
        Map<String, FREFunction> a_function_map = new HashMap<String, FREFunction> ( );

        a_function_map.put ( "kakao_login"                 , new FuncKakaoLogin ( ) );
        a_function_map.put ( "kakao_auto_login"            , new FuncKakaoAutoLogin ( ) );
        a_function_map.put ( "kakao_get_my_info"           , new FuncKakaoGetMyInfo ( ) );
        a_function_map.put ( "kakao_get_friends_info"      , new FuncKakaoGetFriendsInfo ( ) );
        a_function_map.put ( "kakao_logout"                , new FuncKakaoLogout ( ) );
        a_function_map.put ( "kakao_unregister"            , new FuncKakaoUnregister ( ) );
        a_function_map.put ( "kakao_post_story"            , new FuncKakaoPostStory ( ) );
        a_function_map.put ( "kakao_send_msg"              , new FuncKakaoSendMsg ( ) );
        
        a_function_map.put ( "notification"                , new FuncNotification ( ));
        a_function_map.put ( "noti_cancel"                 , new FuncCancelNotification ( ));
        // gcm_init returns null at once and later dispatches a "gcm_ans" status event with "end",
        // both for a cached ID and after a background registration, even when that registration
        // fails with an IOException.
        a_function_map.put ( "gcm_init"                    , new FuncGcmInit ( ));
        // This handler ignores its arguments and does nothing, so calls under this key have no
        // effect.
        a_function_map.put ( "tracker"                     , new FuncGA ( ));
        a_function_map.put ( "iap_init"                    , new FuncIapInit ( ));
        a_function_map.put ( "iap_buy"                     , new FuncIapBuy ( ));
        a_function_map.put ( "toast_iap_init"              , new FuncToastIapInit ( ));
        a_function_map.put ( "toast_iap_buy"               , new FuncToastIapBuy ( ));
        a_function_map.put ( "toast_iap_push_goods_info"   , new FuncToastIapPushGoodsInfo ( ));
        a_function_map.put ( "get_uuid"                    , new FuncGetUuid ( ));

        a_function_map.put ( "vibration"                   , new FuncVibration ( ) );
        // server_info fills in AneExtension's URLs, user id and debug flag and initializes
        // CryptoManager. gcm_init posts CryptoManager-encrypted data to GCM_SERVER_URL, so
        // server_info must be called first for that upload to reach the configured server.
        a_function_map.put ( "server_info"                 , new FuncServerInfo ( ) );
        a_function_map.put ( "web_show"                    , new FuncWebShow ( ) );
        a_function_map.put ( "input_msg"                   , new FuncInputMsg ( ) );
        a_function_map.put ( "get_hash"                    , new FuncGetHash ( ) );

        //PartyTrack
        a_function_map.put ( "partytrack_init"                      , new FuncPartyTrackInit ( ) );
        a_function_map.put ( "partytrack_stage_clear"               , new FuncPartyTrackStageClear ( ) );

        //Toast GA
        a_function_map.put ( "toast_ga_init"                        , new FuncToastGaInit ( ) );
        a_function_map.put ( "toast_ga_activation"                  , new FuncToastGaActivation ( ) );
        a_function_map.put ( "toast_ga_deactivation"                , new FuncToastGaDeactivation ( ) );
        a_function_map.put ( "toast_ga_acquisition"                 , new FuncToastGaAcquisition ( ) );
        a_function_map.put ( "toast_ga_consumption"                 , new FuncToastGaConsumption ( ) );
        a_function_map.put ( "toast_ga_levelup"                     , new FuncToastGaLevelup ( ) );
        a_function_map.put ( "toast_ga_friend"                      , new FuncToastGaFriend ( ) );
        a_function_map.put ( "toast_ga_event"                       , new FuncToastGaEvent ( ) );
        a_function_map.put ( "toast_ga_speed_start"                 , new FuncToastGaSpeedStart ( ) );
        a_function_map.put ( "toast_ga_speed_end"                   , new FuncToastGaSpeedEnd ( ) );
        // This key's spelling differs from the class name; callers must send it exactly as written
        // here.
        a_function_map.put ( "toast_ga_promotion_avaiable"          , new FuncToastGaPromotionAvailable ( ) );
        a_function_map.put ( "toast_ga_promotion_launch"            , new FuncToastGaPromotionLaunch ( ) );

        // This is a HashMap, so the order of the puts has no effect on lookup.
        return a_function_map;
    }
}
