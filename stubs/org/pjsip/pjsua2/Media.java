/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: a media port.
 */
package org.pjsip.pjsua2;

public class Media {
}
