package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One immutable entry of a reward points history, created only through instance().
 */
public class RewardPointsEntrie implements Serializable {

	private static final long serialVersionUID = -1L;

	/**
	 * Description of this reward points entrie.
	 */
	private String description;

	/**
	 * Creation date of this entrie.
	 */
	private Date creationDate;

	/**
	 * Amount of points of this entrie.
	 */
	private Long amount;

	/**
	 * Balance after applying this amount.
	 */
	private Long actualBalance;

	/**
	 * True if the amount is credited.
	 */
	private boolean credit;
	
	/**
	 * Set independently of credit; the constructor does not require exactly one of the two to be
	 * true.
	 */
	private boolean debit;
	
	private RewardPointsEntrie(
			String description,
			Date creationDate,
			Long amount,
			Long actualBalance,
			boolean credit,
			boolean debit) {
		super();
		this.description = description;
		this.creationDate = creationDate;
		this.amount = amount;
		this.actualBalance = actualBalance;
		this.credit = credit;
		this.debit = debit;
	}

	/**
	 * Arguments map one to one onto the fields, in the same order. amount and actualBalance are
	 * boxed, so they may be null.
	 */
	public static RewardPointsEntrie instance(String description, Date creationDate, Long amount, Long actualBalance, boolean credit, boolean debit) {
		return new RewardPointsEntrie(description, creationDate, amount, actualBalance, credit, debit);
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the creationDate
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * @return the amount
	 */
	public Long getAmount() {
		return amount;
	}

	/**
	 * @return the actualBalance
	 */
	public Long getActualBalance() {
		return actualBalance;
	}

	/**
	 * @return the credit
	 */
	public boolean isCredit() {
		return credit;
	}

	/**
	 * @return the debit
	 */
	public boolean isDebit() {
		return debit;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("RewardPointsEntrie{");
		sb.append("description='").append(description).append('\'');
		sb.append(", creationDate=").append(creationDate);
		sb.append(", amount=").append(amount);
		sb.append(", actualBalance=").append(actualBalance);
		sb.append(", credit=").append(credit);
		sb.append(", debit=").append(debit);
		sb.append('}');
		return sb.toString();
	}
	
}
