// Stand-in for the vivo push SDK's exception (not served by a registry).
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
