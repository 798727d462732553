create table t_bd_inspect_cfg (fid bigint primary key, fmaterialid bigint, forgid bigint,
    ffinishflg char(1) default '0', fqcpflg char(1) default '0', fosqcpflg char(1) default '0', fprocedureflg char(1) default '0',
    fdeliveryflg char(1) default '0', freturnsflg char(1) default '0', fstockflg char(1) default '0', fproductretflg char(1) default '0',
    fprodpatrolflag char(1) default '0', fnocheckflg char(1) default '0');
create table t_bd_insptcfgentry (fentryid bigint primary key, fid bigint, fseq int, finspecttype bigint, fnocheckflag char(1));
create table t_bd_lot (fid bigint primary key, fcurrentorgid bigint);
