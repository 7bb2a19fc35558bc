/* Stand-in for networktools' PingResult; its callers read none of its members. */
package com.stealthcopter.networktools.ping;

public class PingResult {
}
