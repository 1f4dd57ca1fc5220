-- Beneficiaires du lancement en ligne de commande : le troisieme, ne apres 2100, est rejete ; le dernier, sans date
-- de naissance, est ecrit sans elle.
INSERT INTO JK_BENEFICIAIRE VALUES (1, 751, '1800175000001', 'Dupont', 'Jean', DATE '1980-01-17', 1);
INSERT INTO JK_BENEFICIAIRE VALUES (2, 751, '2900275000002', 'Martin', 'Marie', DATE '1990-02-03', 1);
INSERT INTO JK_BENEFICIAIRE VALUES (3, 751, '2900275000003', 'Futur', 'Paul', DATE '2150-02-03', 1);
INSERT INTO JK_BENEFICIAIRE VALUES (6, 751, '1700175000006', 'Sansdate', 'Paul', NULL, 1);
INSERT INTO JK_CONTRAT VALUES (1, 1, 'C001');
INSERT INTO JK_CONTRAT VALUES (2, 1, 'C002');
INSERT INTO JK_CONTRAT VALUES (3, 2, 'C003');
