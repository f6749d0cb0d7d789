package ch.evvarix.cloud.server.deviceapi.base.to;

/**
 * One software module of an update proposal.
 */
public class SoftwareModuleUpdate {
}
