/*
 * Stand-in for the cloud camera SDK (com.videogo): the status and message-type constants the app passes.
 */
package com.videogo.openapi;

public class EZConstants {

    public enum EZMessageStatus { EZMessageStatusRead }

    public enum EZAlarmStatus { EZAlarmStatusRead }

    public enum EZMessageType { EZMessageTypeAlarm, EZMessageTypeLeave }
}
