-- The tables com.fenvoro.data uses. Driver keeps its JMS settings in PDF_HA_STATE. On Oracle,
-- database triggers write the changes into PDF_DATA_EVENT, which EventGenerator reads whole in
-- each transaction, so its rows last only until commit.

CREATE TABLE PDF_HA_STATE (
    SVR_ID VARCHAR(32) NOT NULL,
    RECORD_TYPE VARCHAR(255) NOT NULL,
    STATE_ID VARCHAR(255) NOT NULL,
    LAST_UPD_DATE TIMESTAMP,
    STATE_VALUE BLOB
);

CREATE GLOBAL TEMPORARY TABLE PDF_DATA_EVENT (
    TABLE_NAME VARCHAR(64),
    OPERATION VARCHAR(16),
    OLD_KEYS VARCHAR(4000),
    OLD_VALUES VARCHAR(4000),
    NEW_KEYS VARCHAR(4000),
    NEW_VALUES VARCHAR(4000),
    CHANGE_TIME TIMESTAMP
) ON COMMIT DELETE ROWS;
