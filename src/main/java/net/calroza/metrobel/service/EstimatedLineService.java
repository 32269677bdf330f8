/*
 * Looks up an EstimatedLineDto from a StatsPassType, a QR code string and a cancellation Date.
 */
package net.calroza.metrobel.service;

import java.util.Date;

import net.calroza.metrobel.model.EstimatedLineDto;
import net.calroza.metrobel.model.StatsPassType;

public interface EstimatedLineService {

    EstimatedLineDto getEstimatedLine(final StatsPassType statsPassType, final String qrCode, final Date cancellationTime);
}
