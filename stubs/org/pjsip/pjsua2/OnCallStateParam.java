/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the parameter of Call.onCallState.
 */
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
