package ch.evvarix.cloud.server.deviceapi.base.client;

import A4.b_2;

import D4.a_2;
import D4.o_2;

import ch.evvarix.cloud.server.deviceapi.base.to.UpdateInquiry;
import ch.evvarix.cloud.server.deviceapi.base.to.UpdateProposal;

/**
 * Client that sends an update inquiry and receives an update proposal.
 */
public interface DeviceUpdateApiClient {

    @o_2("update")
    b_2<UpdateProposal> inquiry(@a_2 UpdateInquiry inquiry);

}
