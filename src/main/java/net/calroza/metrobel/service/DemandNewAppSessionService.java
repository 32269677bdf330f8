package net.calroza.metrobel.service;

import net.calroza.metrobel.model.DemandNewAppSessionResponse;

public interface DemandNewAppSessionService {

    /**
     * Declares no checked exceptions; the result for the given username comes back as a
     * DemandNewAppSessionResponse.
     */
    DemandNewAppSessionResponse demandNewAppSession(String username);
}
