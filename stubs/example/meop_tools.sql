-- Tool library of the operation edit view's search (preference Connor_AVIC_GXBZ_SelectSql_MEOP),
-- read through the Oracle driver stand-in (database TC). Run with H2's RunScript (see README).
DROP TABLE IF EXISTS meop_tool;
CREATE TABLE meop_tool (code VARCHAR(20), name VARCHAR(100), cutting VARCHAR(100));
INSERT INTO meop_tool VALUES ('T-CNMG', 'Turning insert CNMG 120408', 'vc 180 m/min, f 0.3 mm');
INSERT INTO meop_tool VALUES ('T-VNMG', 'Turning insert VNMG 160404', 'vc 250 m/min, f 0.1 mm');
INSERT INTO meop_tool VALUES ('T-DCMT', 'Boring insert DCMT 070204', 'vc 200 m/min, f 0.08 mm');
INSERT INTO meop_tool VALUES ('T-MGMN', 'Grooving insert MGMN 300', 'vc 120 m/min, f 0.05 mm');
