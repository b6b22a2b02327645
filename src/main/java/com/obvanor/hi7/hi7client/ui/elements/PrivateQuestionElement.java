/*
 * Holds one private question as a Serializable value: the question text, the two answer labels,
 * the recipients, the anonymity flag, and the creator's id, answer and nickname. It has no
 * parseJson, unlike the JSON-reading elements, so it is filled through its setters.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.io.Serializable;

/**
 * Serialization works because every field is a String or an int; a field of a non-serializable
 * type would make serialization fail.
 */
public class PrivateQuestionElement implements Serializable {
	private String answerYes;
	/**
	 * The ids and the creator's answer are ints here, while the answer labels and isAnonymous stay
	 * strings, so the flag must be compared as text.
	 */
	private int persQuestId;
	private String toUsers;
	private String persQuestContent;
	private String isAnonymous;
	private String answerNo;
	private int createUserAnswer;
	private int createUserId;

	private String createUserNickName;

	public String getCreateUserNickName() {
		return createUserNickName;
	}

	public void setCreateUserNickName(String createUserNickName) {
		this.createUserNickName = createUserNickName;
	}

	public void setAnswerYes(String answerYes) {
		this.answerYes = answerYes;
	}

	public void setPersQuestId(int persQuestId) {
		this.persQuestId = persQuestId;
	}

	public void setToUsers(String toUsers) {
		this.toUsers = toUsers;
	}

	public void setPersQuestContent(String persQuestContent) {
		this.persQuestContent = persQuestContent;
	}

	public void setIsAnonymous(String isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public void setAnswerNo(String answerNo) {
		this.answerNo = answerNo;
	}

	public void setCreateUserAnswer(int createUserAnswer) {
		this.createUserAnswer = createUserAnswer;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public String getAnswerYes() {
		return answerYes;
	}

	public int getPersQuestId() {
		return persQuestId;
	}

	public String getToUsers() {
		return toUsers;
	}

	public String getPersQuestContent() {
		return persQuestContent;
	}

	public String getIsAnonymous() {
		return isAnonymous;
	}

	public String getAnswerNo() {
		return answerNo;
	}

	public int getCreateUserAnswer() {
		return createUserAnswer;
	}

	public int getCreateUserId() {
		return createUserId;
	}

}
