-- Fixtures for the process property view's SQL choose (Connor_AVIC_MEOPSQL_MEOP_pv_fixture); run by the README.
DROP TABLE IF EXISTS pv_fixture;
CREATE TABLE pv_fixture (code VARCHAR2(20), name VARCHAR2(60), drawing_uid VARCHAR2(40), item_id VARCHAR2(20));
INSERT INTO pv_fixture VALUES ('FX-100', 'Soft jaws D60', 'ds_pv_fxd1', 'FX-100');
INSERT INTO pv_fixture VALUES ('FX-200', 'Drill jig 4xD8.5', 'ds_pv_fxd2', 'FX-200');
