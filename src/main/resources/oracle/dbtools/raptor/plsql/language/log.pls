create or replace procedure move_employee(p_empno number, p_deptno number) is
  v_name varchar2(30);
begin
  logger.log('moving employee');
  select e.ename emp_name into v_name from emp e where e.empno = p_empno;
  update emp x set x.deptno = p_deptno where x.empno = p_empno;
  dbms_output.put_line(v_name || ' moved');
end;
/
