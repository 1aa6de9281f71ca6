/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the parameter of Call.onCallMediaState.
 */
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
