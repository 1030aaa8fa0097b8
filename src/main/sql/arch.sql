-- Archive database: the relations that IngestResponse and InteractiveIngestResponse read and update
CREATE TABLE archive_data_set_all (
    ads_data_set_name      varchar(64),
    ads_mission            varchar(10),
    ads_archive_class      varchar(10),
    ads_generation_date    datetime,
    ads_data_receipt_time  datetime,
    ads_data_set_size      float,
    ads_file_count         int
);
-- the column order is that of the INSERT in ArchiveFilesRelation.insertRecords
CREATE TABLE archive_files (
    afi_data_set_name      varchar(64),
    afi_mission            varchar(10),
    afi_generation_date    datetime,
    afi_archive_class      varchar(10),
    afi_file_extension     varchar(20),
    afi_file_name          varchar(128),
    afi_format             varchar(10),
    afi_pre_compress_size  float,
    afi_post_compress_size float,
    afi_checksum           int,
    afi_compress_method    varchar(10),
    afi_virtual            char(1)
);
CREATE TABLE ingest_long_ext (
    ile_mission            varchar(10),
    ile_long_ext           varchar(20),
    ile_file_extension     varchar(20)
);
CREATE TABLE ingest_data_set_info (
    ids_data_set_name      varchar(64),
    ids_mission            varchar(10),
    ids_archive_class      varchar(10),
    ids_generation_date    datetime,
    ids_path_name          varchar(255)
);
CREATE TABLE assoc_member (
    asm_asn_id             varchar(64),
    asm_member_name        varchar(64),
    asm_member_type        varchar(20)
);
CREATE TABLE assoc_orphan (
    aso_asn_id             varchar(64),
    aso_data_set_name      varchar(64)
);
