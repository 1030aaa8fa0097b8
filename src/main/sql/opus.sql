-- OPUS database: the relations that IngestResponse and InteractiveIngestResponse read and update
CREATE TABLE archive_class_map (
    acm_data_id        varchar(10),
    acm_archive_class  varchar(10),
    acm_asn_class      varchar(10)
);
CREATE TABLE valid_extensions (
    vae_data_id        varchar(10),
    vae_extension      varchar(20),
    vae_valid_type     char(1)
);
CREATE TABLE request_members (
    rqm_group_name     varchar(64),
    rqm_data_id        varchar(10),
    rqm_member_name    varchar(64)
);
CREATE TABLE dads_archive (
    dataset_name       varchar(64),
    archclass          varchar(10),
    response           varchar(10),
    disk_date          varchar(32)
);
