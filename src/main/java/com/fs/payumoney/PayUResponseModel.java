/*
 * Holds the parameters of a PayU payment response as plain strings. build fills it from a JSON
 * object through chained setters, then reads the bank reference only when the status is success.
 * verifyChecksum rebuilds a pipe-separated sequence from the salt in Utils and selected fields,
 * hashes it with SHA-512 through Utils.hashCal, and compares the result with the received hash.
 * writeToParcel and the Parcel constructor must handle the fields in the same order so the object
 * can move between Android components.
 */
package com.fs.payumoney;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder whose setters return this so build can chain them. There is no validation, so any
 * field may be null when the object is made with the no-argument constructor.
 */
@SuppressWarnings("unused")
public class PayUResponseModel implements Parcelable {

	/**
	 * Every value is kept as the raw response string, so verifyChecksum hashes the amount and the
	 * other fields exactly as received. An amount sent as 10.00 is hashed as 10.00 and is not
	 * reformatted by number parsing.
	 */
	private String mihpayid, mode, status, unmappedstatus, key, txnid, amount, addedon, productinfo, firstname,
			lastname, address1, address2, city, state, country, zipcode, email, phone, udf1, udf2, udf3, udf4, udf5,
			udf6, udf7, udf8, udf9, udf10, hash, field1, field2, field3, field4, field5, field6, field7, field8,
			field9, PG_TYPE, bank_ref_num, bankcode, error, error_Message, name_on_card, cardnum, cardhash,
			amount_split, payuMoneyId, discount, net_amount_debit;

	/**
	 * Reads the response keys one by one, and getString throws JSONException for a missing key.
	 * Every key except cardhash and bank_ref_num must therefore be present, or the exception
	 * reaches the caller and no partial object is returned.
	 */
	public static PayUResponseModel build(JSONObject jsonObject) throws JSONException {
		
		PayUResponseModel payUResponse = new PayUResponseModel();

		// Chaining works because each setter returns this same instance. cardhash alone is read
		// with optString, so its absence does not abort the build.
		payUResponse
			.setMihpayid(jsonObject.getString("mihpayid"))
			.setMode(jsonObject.getString("mode"))
			.setStatus(jsonObject.getString("status"))
			.setUnmappedstatus(jsonObject.getString("unmappedstatus"))
			.setKey(jsonObject.getString("key"))
			.setTxnid(jsonObject.getString("txnid"))
			.setAmount(jsonObject.getString("amount"))
			.setAddedon(jsonObject.getString("addedon"))
			.setProductinfo(jsonObject.getString("productinfo"))
			.setFirstname(jsonObject.getString("firstname"))
			.setLastname(jsonObject.getString("lastname"))
			.setAddress1(jsonObject.getString("address1"))
			.setAddress2(jsonObject.getString("address2"))
			.setCity(jsonObject.getString("city"))
			.setState(jsonObject.getString("state"))
			.setCountry(jsonObject.getString("country"))
			.setZipcode(jsonObject.getString("zipcode"))
			.setEmail(jsonObject.getString("email"))
			.setPhone(jsonObject.getString("phone"))
			.setUdf1(jsonObject.getString("udf1"))
			.setUdf2(jsonObject.getString("udf2"))
			.setUdf3(jsonObject.getString("udf3"))
			.setUdf4(jsonObject.getString("udf4"))
			.setUdf5(jsonObject.getString("udf5"))
			.setUdf6(jsonObject.getString("udf6"))
			.setUdf7(jsonObject.getString("udf7"))
			.setUdf8(jsonObject.getString("udf8"))
			.setUdf9(jsonObject.getString("udf9"))
			.setUdf10(jsonObject.getString("udf10"))
			.setHash(jsonObject.getString("hash"))
			.setField1(jsonObject.getString("field1"))
			.setField2(jsonObject.getString("field2"))
			.setField3(jsonObject.getString("field3"))
			.setField4(jsonObject.getString("field4"))
			.setField5(jsonObject.getString("field5"))
			.setField6(jsonObject.getString("field6"))
			.setField7(jsonObject.getString("field7"))
			.setField8(jsonObject.getString("field8"))
			.setField9(jsonObject.getString("field9"))
			.setPG_TYPE(jsonObject.getString("PG_TYPE"))
			.setBankcode(jsonObject.getString("bankcode"))
			.setError(jsonObject.getString("error"))
			.setError_Message(jsonObject.getString("error_Message"))
			.setName_on_card(jsonObject.getString("name_on_card"))
			.setCardnum(jsonObject.getString("cardnum"))
			.setCardhash(jsonObject.optString("cardhash"))
			.setAmount_split(jsonObject.getString("amount_split"))
			.setPayuMoneyId(jsonObject.getString("payuMoneyId"))
			.setDiscount(jsonObject.getString("discount"))
			.setNet_amount_debit(jsonObject.getString("net_amount_debit"));

		// Status was set by the chain above, so this check depends on that order. The comparison
		// ignores case, so SUCCESS or Success also qualify, and for any other status bank_ref_num
		// stays null.
		if (payUResponse.getStatus().equalsIgnoreCase("success")) {
			try {
				// On a successful response, a missing bank_ref_num is caught and printed instead
				// of failing the whole build, and the field is left null.
				payUResponse.setBank_ref_num(jsonObject.getString("bank_ref_num"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return payUResponse;
	}


	/**
	 * Returns true only when the SHA-512 hex of the rebuilt sequence equals the received hash,
	 * ignoring case. The sequence is salt, status, five empty slots, udf5 down to udf1, email,
	 * firstname, productinfo, amount, txnid and key, in that order. For example, with every udf
	 * empty, status and email are separated by eleven pipes:
	 * SALT|success|||||||||||e|f|p|10.00|t|k. A null field is concatenated as the text null, so
	 * objects not made by build may fail the check.
	 */
	public static boolean verifyChecksum(PayUResponseModel payUResponseModel) {
		// Generate Hash
		String hashSequence = Utils.SALT + "|" + payUResponseModel.getStatus() + "|" + "|" + "|" + "|" + "|" + "|" + payUResponseModel.getUdf5() + "|" + payUResponseModel.getUdf4() + "|" + payUResponseModel.getUdf3() + "|" + payUResponseModel.getUdf2() + "|" + payUResponseModel.getUdf1() + "|" + payUResponseModel.getEmail() + "|" + payUResponseModel.getFirstname() + "|" + payUResponseModel.getProductinfo() + "|" + payUResponseModel.getAmount() + "|" + payUResponseModel.getTxnid() + "|" + payUResponseModel.getKey();
		// hashCal returns lowercase hex, so equalsIgnoreCase also accepts a hash received in
		// uppercase. A null received hash gives false.
		if(Utils.hashCal("SHA-512", hashSequence).equalsIgnoreCase(payUResponseModel.getHash())){
			return true;
		}
		return false;
	}

	public String getMihpayid() {
		return mihpayid;
	}

	public PayUResponseModel setMihpayid(String mihpayid) {
		this.mihpayid = mihpayid;
		return this;
	}

	public String getMode() {
		return mode;
	}

	public PayUResponseModel setMode(String mode) {
		this.mode = mode;
		return this;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The status decides whether build reads bank_ref_num, and it is the second item in the
	 * sequence verifyChecksum hashes.
	 */
	public PayUResponseModel setStatus(String status) {
		this.status = status;
		return this;
	}

	public String getUnmappedstatus() {
		return unmappedstatus;
	}

	public PayUResponseModel setUnmappedstatus(String unmappedstatus) {
		this.unmappedstatus = unmappedstatus;
		return this;
	}

	public String getKey() {
		return key;
	}

	public PayUResponseModel setKey(String key) {
		this.key = key;
		return this;
	}

	public String getTxnid() {
		return txnid;
	}

	public PayUResponseModel setTxnid(String txnid) {
		this.txnid = txnid;
		return this;
	}

	public String getAmount() {
		return amount;
	}

	public PayUResponseModel setAmount(String amount) {
		this.amount = amount;
		return this;
	}

	public String getAddedon() {
		return addedon;
	}

	public PayUResponseModel setAddedon(String addedon) {
		this.addedon = addedon;
		return this;
	}

	public String getProductinfo() {
		return productinfo;
	}

	public PayUResponseModel setProductinfo(String productinfo) {
		this.productinfo = productinfo;
		return this;
	}

	public String getFirstname() {
		return firstname;
	}

	public PayUResponseModel setFirstname(String firstname) {
		this.firstname = firstname;
		return this;
	}

	public String getLastname() {
		return lastname;
	}

	public PayUResponseModel setLastname(String lastname) {
		this.lastname = lastname;
		return this;
	}

	public String getAddress1() {
		return address1;
	}

	public PayUResponseModel setAddress1(String address1) {
		this.address1 = address1;
		return this;
	}

	public String getAddress2() {
		return address2;
	}

	public PayUResponseModel setAddress2(String address2) {
		this.address2 = address2;
		return this;
	}

	public String getCity() {
		return city;
	}

	public PayUResponseModel setCity(String city) {
		this.city = city;
		return this;
	}

	public String getState() {
		return state;
	}

	public PayUResponseModel setState(String state) {
		this.state = state;
		return this;
	}

	public String getCountry() {
		return country;
	}

	public PayUResponseModel setCountry(String country) {
		this.country = country;
		return this;
	}

	public String getZipcode() {
		return zipcode;
	}

	public PayUResponseModel setZipcode(String zipcode) {
		this.zipcode = zipcode;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public PayUResponseModel setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getPhone() {
		return phone;
	}

	public PayUResponseModel setPhone(String phone) {
		this.phone = phone;
		return this;
	}

	public String getUdf1() {
		return udf1;
	}

	public PayUResponseModel setUdf1(String udf1) {
		this.udf1 = udf1;
		return this;
	}

	public String getUdf2() {
		return udf2;
	}

	public PayUResponseModel setUdf2(String udf2) {
		this.udf2 = udf2;
		return this;
	}

	public String getUdf3() {
		return udf3;
	}

	public PayUResponseModel setUdf3(String udf3) {
		this.udf3 = udf3;
		return this;
	}

	public String getUdf4() {
		return udf4;
	}

	public PayUResponseModel setUdf4(String udf4) {
		this.udf4 = udf4;
		return this;
	}

	public String getUdf5() {
		return udf5;
	}

	public PayUResponseModel setUdf5(String udf5) {
		this.udf5 = udf5;
		return this;
	}

	public String getUdf6() {
		return udf6;
	}

	public PayUResponseModel setUdf6(String udf6) {
		this.udf6 = udf6;
		return this;
	}

	public String getUdf7() {
		return udf7;
	}

	public PayUResponseModel setUdf7(String udf7) {
		this.udf7 = udf7;
		return this;
	}

	public String getUdf8() {
		return udf8;
	}

	public PayUResponseModel setUdf8(String udf8) {
		this.udf8 = udf8;
		return this;
	}

	public String getUdf9() {
		return udf9;
	}

	public PayUResponseModel setUdf9(String udf9) {
		this.udf9 = udf9;
		return this;
	}

	public String getUdf10() {
		return udf10;
	}

	public PayUResponseModel setUdf10(String udf10) {
		this.udf10 = udf10;
		return this;
	}

	/**
	 * Holds the received hash that verifyChecksum compares against. It is not itself part of the
	 * hashed sequence.
	 */
	public String getHash() {
		return hash;
	}

	public PayUResponseModel setHash(String hash) {
		this.hash = hash;
		return this;
	}

	public String getField1() {
		return field1;
	}

	public PayUResponseModel setField1(String field1) {
		this.field1 = field1;
		return this;
	}

	public String getField2() {
		return field2;
	}

	public PayUResponseModel setField2(String field2) {
		this.field2 = field2;
		return this;
	}

	public String getField3() {
		return field3;
	}

	public PayUResponseModel setField3(String field3) {
		this.field3 = field3;
		return this;
	}

	public String getField4() {
		return field4;
	}

	public PayUResponseModel setField4(String field4) {
		this.field4 = field4;
		return this;
	}

	public String getField5() {
		return field5;
	}

	public PayUResponseModel setField5(String field5) {
		this.field5 = field5;
		return this;
	}

	public String getField6() {
		return field6;
	}

	public PayUResponseModel setField6(String field6) {
		this.field6 = field6;
		return this;
	}

	public String getField7() {
		return field7;
	}

	public PayUResponseModel setField7(String field7) {
		this.field7 = field7;
		return this;
	}

	public String getField8() {
		return field8;
	}

	public PayUResponseModel setField8(String field8) {
		this.field8 = field8;
		return this;
	}

	public String getField9() {
		return field9;
	}

	public PayUResponseModel setField9(String field9) {
		this.field9 = field9;
		return this;
	}

	public String getPG_TYPE() {
		return PG_TYPE;
	}

	public PayUResponseModel setPG_TYPE(String PG_TYPE) {
		this.PG_TYPE = PG_TYPE;
		return this;
	}

	/**
	 * Null unless build saw a success status and the key was present.
	 */
	public String getBank_ref_num() {
		return bank_ref_num;
	}

	public PayUResponseModel setBank_ref_num(String bank_ref_num) {
		this.bank_ref_num = bank_ref_num;
		return this;
	}

	public String getBankcode() {
		return bankcode;
	}

	public PayUResponseModel setBankcode(String bankcode) {
		this.bankcode = bankcode;
		return this;
	}

	public String getError() {
		return error;
	}

	public PayUResponseModel setError(String error) {
		this.error = error;
		return this;
	}

	public String getError_Message() {
		return error_Message;
	}

	public PayUResponseModel setError_Message(String error_Message) {
		this.error_Message = error_Message;
		return this;
	}

	public String getName_on_card() {
		return name_on_card;
	}

	public PayUResponseModel setName_on_card(String name_on_card) {
		this.name_on_card = name_on_card;
		return this;
	}

	public String getCardnum() {
		return cardnum;
	}

	public PayUResponseModel setCardnum(String cardnum) {
		this.cardnum = cardnum;
		return this;
	}

	/**
	 * Empty rather than null when the key is absent, because build reads it with optString.
	 */
	public String getCardhash() {
		return cardhash;
	}

	public PayUResponseModel setCardhash(String cardhash) {
		this.cardhash = cardhash;
		return this;
	}

	public String getAmount_split() {
		return amount_split;
	}

	public PayUResponseModel setAmount_split(String amount_split) {
		this.amount_split = amount_split;
		return this;
	}

	public String getPayuMoneyId() {
		return payuMoneyId;
	}

	public PayUResponseModel setPayuMoneyId(String payuMoneyId) {
		this.payuMoneyId = payuMoneyId;
		return this;
	}

	public String getDiscount() {
		return discount;
	}

	public PayUResponseModel setDiscount(String discount) {
		this.discount = discount;
		return this;
	}

	public String getNet_amount_debit() {
		return net_amount_debit;
	}

	public PayUResponseModel setNet_amount_debit(String net_amount_debit) {
		this.net_amount_debit = net_amount_debit;
		return this;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written to the Parcel, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mihpayid);
		dest.writeString(this.mode);
		dest.writeString(this.status);
		dest.writeString(this.unmappedstatus);
		dest.writeString(this.key);
		dest.writeString(this.txnid);
		dest.writeString(this.amount);
		dest.writeString(this.addedon);
		dest.writeString(this.productinfo);
		dest.writeString(this.firstname);
		dest.writeString(this.lastname);
		dest.writeString(this.address1);
		dest.writeString(this.address2);
		dest.writeString(this.city);
		dest.writeString(this.state);
		dest.writeString(this.country);
		dest.writeString(this.zipcode);
		dest.writeString(this.email);
		dest.writeString(this.phone);
		dest.writeString(this.udf1);
		dest.writeString(this.udf2);
		dest.writeString(this.udf3);
		dest.writeString(this.udf4);
		dest.writeString(this.udf5);
		dest.writeString(this.udf6);
		dest.writeString(this.udf7);
		dest.writeString(this.udf8);
		dest.writeString(this.udf9);
		dest.writeString(this.udf10);
		dest.writeString(this.hash);
		dest.writeString(this.field1);
		dest.writeString(this.field2);
		dest.writeString(this.field3);
		dest.writeString(this.field4);
		dest.writeString(this.field5);
		dest.writeString(this.field6);
		dest.writeString(this.field7);
		dest.writeString(this.field8);
		dest.writeString(this.field9);
		dest.writeString(this.PG_TYPE);
		dest.writeString(this.bank_ref_num);
		dest.writeString(this.bankcode);
		dest.writeString(this.error);
		dest.writeString(this.error_Message);
		dest.writeString(this.name_on_card);
		dest.writeString(this.cardnum);
		dest.writeString(this.cardhash);
		dest.writeString(this.amount_split);
		dest.writeString(this.payuMoneyId);
		dest.writeString(this.discount);
		dest.writeString(this.net_amount_debit);
	}

	/**
	 * Leaves every field null. build uses this constructor and then fills the fields through the
	 * setters.
	 */
	public PayUResponseModel() {

	}

	/**
	 * Restores an instance by reading strings in the exact order writeToParcel wrote them. It is
	 * protected and reached through CREATOR.
	 */
	protected PayUResponseModel(Parcel in) {
		this.mihpayid = in.readString();
		this.mode = in.readString();
		this.status = in.readString();
		this.unmappedstatus = in.readString();
		this.key = in.readString();
		this.txnid = in.readString();
		this.amount = in.readString();
		this.addedon = in.readString();
		this.productinfo = in.readString();
		this.firstname = in.readString();
		this.lastname = in.readString();
		this.address1 = in.readString();
		this.address2 = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.country = in.readString();
		this.zipcode = in.readString();
		this.email = in.readString();
		this.phone = in.readString();
		this.udf1 = in.readString();
		this.udf2 = in.readString();
		this.udf3 = in.readString();
		this.udf4 = in.readString();
		this.udf5 = in.readString();
		this.udf6 = in.readString();
		this.udf7 = in.readString();
		this.udf8 = in.readString();
		this.udf9 = in.readString();
		this.udf10 = in.readString();
		this.hash = in.readString();
		this.field1 = in.readString();
		this.field2 = in.readString();
		this.field3 = in.readString();
		this.field4 = in.readString();
		this.field5 = in.readString();
		this.field6 = in.readString();
		this.field7 = in.readString();
		this.field8 = in.readString();
		this.field9 = in.readString();
		this.PG_TYPE = in.readString();
		this.bank_ref_num = in.readString();
		this.bankcode = in.readString();
		this.error = in.readString();
		this.error_Message = in.readString();
		this.name_on_card = in.readString();
		this.cardnum = in.readString();
		this.cardhash = in.readString();
		this.amount_split = in.readString();
		this.payuMoneyId = in.readString();
		this.discount = in.readString();
		this.net_amount_debit = in.readString();
	}

	/**
	 * Android uses this static CREATOR to rebuild the object from a Parcel. newArray supplies
	 * typed arrays of the requested size for the framework.
	 */
	public static final Parcelable.Creator<PayUResponseModel> CREATOR = new Parcelable.Creator<PayUResponseModel>() {
		@Override
		public PayUResponseModel createFromParcel(Parcel source) {
			return new PayUResponseModel(source);
		}

		@Override
		public PayUResponseModel[] newArray(int size) {
			return new PayUResponseModel[size];
		}
	};
}
