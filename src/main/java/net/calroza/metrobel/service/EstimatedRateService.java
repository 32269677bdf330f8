/*
 * Looks up an EstimatedRateDto from a StatsPassType, a QR code string and a cancellation Date.
 */
package net.calroza.metrobel.service;

import java.util.Date;

import net.calroza.metrobel.model.EstimatedRateDto;
import net.calroza.metrobel.model.StatsPassType;

public interface EstimatedRateService {

    EstimatedRateDto getEstimatedRate(final StatsPassType statsPassType, final String qrCode, final Date cancellationTime);
}
