/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: a list of CodecInfo.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CodecInfoVector2 extends ArrayList<CodecInfo> {
}
