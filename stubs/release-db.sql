-- Stand-in for the release database: schema SRM with the columns of FREEZE_MAIN and
-- FREEZE_DETAIL that DefectMatcher's query reads, and a few rows. Safe to load again.
DROP SCHEMA IF EXISTS SRM CASCADE;
CREATE SCHEMA SRM;

CREATE TABLE SRM.FREEZE_MAIN (
	ID          INTEGER PRIMARY KEY,
	DESCRIPTION VARCHAR(200)
);

CREATE TABLE SRM.FREEZE_DETAIL (
	MAIN_ID    INTEGER REFERENCES SRM.FREEZE_MAIN (ID),
	OBJEC_NAME VARCHAR(400),
	LABEL_TYPE VARCHAR(50)
);

INSERT INTO SRM.FREEZE_MAIN (ID, DESCRIPTION) VALUES
	(1, 'Release 1.0 freeze'),
	(2, 'Release 1.1 freeze');

INSERT INTO SRM.FREEZE_DETAIL (MAIN_ID, OBJEC_NAME, LABEL_TYPE) VALUES
	(1, 'billing/src/com/acme/billing/Invoice.java', 'FRZ_R10'),
	(1, 'billing/web/invoice/list.jsp', 'FRZ_R10'),
	(1, 'billing/conf/Ledger.xml', 'FRZ_R10'),
	(2, 'billing/src/com/acme/billing/Payment.java', 'FRZ_R11'),
	(1, 'shipping/src/com/acme/shipping/Parcel.java', 'FRZ_R10'),
	(2, 'shipping/web/parcel/track.jsp', 'FRZ_R11');
